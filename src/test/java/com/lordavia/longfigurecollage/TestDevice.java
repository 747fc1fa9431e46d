package com.lordavia.longfigurecollage;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import java.util.ArrayList;
import java.util.List;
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
    /**
     * Static helpers only.
     */
    private TestDevice() {
    }

    public static void mountStorage() {
        // Both are set before any test touches external storage: the state reads as mounted, and
        // the storage permissions are already granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Writes a width x height PNG into the Pictures folder: the left half in left, the rest in right. */
    public static String putPhoto(String name, int width, int height, int left, int right) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // exists() comes first because mkdirs() returns false for a folder that is already there.
        assertTrue(dir.exists() || dir.mkdirs());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        // The clip ends at width / 2, rounded down. For 90 x 60, columns 0 to 44 take left and 45
        // to 89 keep right.
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixel colours read back exactly. The quality value plays no
            // part for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Answers the picker that host started last: ticks the given photos, presses Done and hands the
     * result back to host.
     */
    public static void pick(Activity host, String... paths) {
        // Takes the request started last. If host started none, request is null and the next line
        // throws.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, request.intent).setup().get();
        GridView grid = picker.findViewById(android.R.id.list);
        for (String path : paths) {
            for (int i = 0; i < grid.getCount(); i++) {
                // Items are matched by their path string. A path that is not in the grid is
                // skipped without failing.
                if (path.equals(grid.getItemAtPosition(i))) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        // button1 is pressed as the picker's Done.
        picker.findViewById(android.R.id.button1).performClick();
        // Hands the picker's result to host as onActivityResult, then idles so the work host posts
        // in reply also runs.
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (Glide and tasks finish on other threads), at most 10 s. */
    public static void until(Callable<Boolean> done) throws Exception {
        // Checks every 10 ms, about a thousand times before the 10 s limit. The sleep lets other
        // threads move on, and idle runs what they posted to the main thread.
        for (int waited = 0; !done.call(); waited += 10) {
            assertTrue("timed out", waited < 10000);
            Thread.sleep(10);
            idle();
        }
    }

    /** Draws the view (with native graphics) into target/name.png. */
    public static File screenshot(View view, String name) throws Exception {
        // The view must already be laid out. createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist there.
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot written to " + png.getAbsolutePath());
        return png;
    }

    /**
     * The device's gallery: a media store that keeps the file path an app on legacy storage gives
     * it (Robolectric's own refuses the path).
     */
    public static class Gallery extends ContentProvider {
        /**
         * An in-memory database, since the path is null. Its rows last only as long as this
         * provider.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // _id INTEGER PRIMARY KEY is the rowid, so ids start at 1 and go up with each insert.
            // Tests count on this to predict gallery row ids.
            db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY, _data TEXT)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues();
            // Only _data is kept. Any other column in values is dropped.
            row.put("_data", values.getAsString("_data"));
            // The new row id is appended to the URI. A failed insert returns -1, which gives an id
            // of -1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, row));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String id = uri.getLastPathSegment();
            // A URI ending in a row id deletes that one row. Any other URI deletes by the given
            // selection.
            return TextUtils.isDigitsOnly(id) ? db.delete("images", "_id=?", new String[]{id}) : db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates are ignored and report no rows changed.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The file paths in the gallery, in the order they were added. */
    public static List<String> gallery() {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    /**
     * A newly started app process on this device: drops what an earlier test left in static
     * fields, the open GridDao and GridDbHelper and FileProvider's roots of that test's storage,
     * and starts with an empty gallery.
     */
    public static void newProcess() throws Exception {
        // A new Gallery each time, so every test starts with an empty gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        if (GridDbHelper.instance != null) {
            // Closed before it is dropped, so the earlier test's connection does not stay open.
            GridDbHelper.instance.close();
            GridDbHelper.instance = null;
        }
        // The field is private. Clearing it makes the next getInstance build a DAO against this
        // test's database.
        Field dao = GridDao.class.getDeclaredField("instance");
        dao.setAccessible(true);
        dao.set(null, null);
        // FileProvider keeps its path roots per authority in a static cache. Clearing it makes
        // them resolve again against this test's storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
