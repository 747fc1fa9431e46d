package com.lordavia.longfigurecollage;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;

import com.lordavia.longfigurecollage.database.GridDao;
import com.lordavia.longfigurecollage.database.GridDbHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device and its user under Robolectric: mounted storage and granted permissions, photos in the
 * Pictures folder, answers to the photo picker, and screenshots under target/.
 */
public final class TestDevice {
    private TestDevice() {
    }

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Writes a width x height PNG into the Pictures folder: the left half in left, the rest in right. */
    public static String putPhoto(String name, int width, int height, int left, int right) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(dir.exists() || dir.mkdirs());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Answers the picker that host started last: ticks the given photos, presses Done and hands the
     * result back to host.
     */
    public static void pick(Activity host, String... paths) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, request.intent).setup().get();
        GridView grid = picker.findViewById(android.R.id.list);
        for (String path : paths) {
            for (int i = 0; i < grid.getCount(); i++) {
                if (path.equals(grid.getItemAtPosition(i))) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (Glide and tasks finish on other threads), at most 10 s. */
    public static void until(Callable<Boolean> done) throws Exception {
        for (int waited = 0; !done.call(); waited += 10) {
            assertTrue("timed out", waited < 10000);
            Thread.sleep(10);
            idle();
        }
    }

    /** Draws the view (with native graphics) into target/name.png. */
    public static File screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot written to " + png.getAbsolutePath());
        return png;
    }

    /**
     * A newly started app process: drops what an earlier test left in static fields, the open
     * GridDao and GridDbHelper and FileProvider's roots of that test's storage.
     */
    public static void newProcess() throws Exception {
        if (GridDbHelper.instance != null) {
            GridDbHelper.instance.close();
            GridDbHelper.instance = null;
        }
        Field dao = GridDao.class.getDeclaredField("instance");
        dao.setAccessible(true);
        dao.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
