/*
 * End-to-end tests of the saved-grids list on a fixed 360x640dp xhdpi screen with native graphics.
 * Each test mounts storage, starts a fresh process with an empty gallery, writes real tile PNGs
 * into the app folder and saves GridRecords as the editors do. saveCut also registers every tile
 * in the gallery, while saveLong does not. open then enters the list from the home screen and
 * waits until the first record row is bound. Records, Glide images and delete or clear tasks
 * finish off the main thread, so the tests wait through TestDevice.until, not a single idle.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.ad.facebook.FacebookNativeAdList;
import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.TestDevice;
import com.lordavia.longfigurecollage.database.GridDao;
import com.lordavia.longfigurecollage.model.GridRecord;
import com.lordavia.longfigurecollage.ui.adapter.NineCutListAdapter;
import com.lordavia.longfigurecollage.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make the bitmaps, layout and screenshots real, and the fixed qualifiers keep the
 * cell positions the tests compare the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GridListActivityTest {

    /** The device's media store as an app targeting SDK 28 sees it: rows found by their _data path. */
    @Before
    public void device() throws Exception {
        TestDevice.mountStorage();
        // newProcess also clears FileProvider's cached roots, which would otherwise point at the
        // previous test's storage and give wrong URIs from provided.
        TestDevice.newProcess();
    }

    /** Writes count tiles, numbered down from rows x cols as the editors name them, into the app folder NineCut(RxC)k. */
    static List<String> tiles(int rows, int cols, int k, int count) throws Exception {
        File dir = FileUtils.getOrCreateSubDir(FileUtils.getExternalAppDir(), "NineCut(" + rows + "x" + cols + ")" + k);
        List<String> paths = new ArrayList<>();
        // i counts down from rows x cols and writes count files. For 1x3 with count 2 that is
        // 3_3.png then 3_2.png, in that order in the returned list.
        for (int i = rows * cols; i > rows * cols - count; i--) {
            File file = new File(dir, rows * cols + "_" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            // The colour depends on the tile number and folder so tiles differ, and OR-ing in
            // 0xff000000 keeps every pixel opaque.
            bitmap.eraseColor(0xff000000 | (i * 0x3f2a17 + k * 0x60));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        return paths;
    }

    /** A grid cut from source and saved as GridMakeActivity.saveResult does: tiles in the gallery, then the record. */
    private static List<String> saveCut(String source, int rows, int cols, int k) throws Exception {
        // Every cell gets a tile, and each is added to the gallery in order, so gallery ids follow
        // save order; the share test relies on this.
        List<String> paths = tiles(rows, cols, k, rows * cols);
        for (String path : paths) {
            FileUtils.addImageToGallery(RuntimeEnvironment.getApplication(), path, 40, 40);
        }
        // k also picks the day, so k=1 gives "2024/01/11  10:00:00" and a larger k is a newer
        // record.
        GridDao.getInstance(RuntimeEnvironment.getApplication()).save(new GridRecord("2024/01/1" + k + "  10:00:00", rows, cols, source, paths));
        return paths;
    }

    /** Long pictures saved as OriginalGridActivity does: type 1, the first picture as the source. */
    private static List<String> saveLong(int rows, int cols, int k, int count) throws Exception {
        List<String> paths = tiles(rows, cols, k, count);
        // No gallery rows are added here, and the source is the first tile rather than a separate
        // photo.
        GridRecord record = new GridRecord("2024/01/1" + k + "  10:00:00", rows, cols, paths.get(0), paths);
        record.setType(1);
        GridDao.getInstance(RuntimeEnvironment.getApplication()).save(record);
        return paths;
    }

    /** Home, "my pics", and the list once its records are shown. */
    private static GridListActivity open() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.tv_my_pics).performClick();
        final GridListActivity list = Robolectric.buildActivity(GridListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Position 1 is the first record row. Its view holder exists only once the records have
        // loaded and been laid out, so open polls for it.
        TestDevice.until(() -> row(list, 1) != null);
        return list;
    }

    private static View row(GridListActivity list, int position) {
        // findViewHolderForAdapterPosition returns null for a position not yet bound, and row
        // passes that null on so callers can poll.
        RecyclerView.ViewHolder holder = ((RecyclerView) list.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static View cell(GridListActivity list, int position, int index) {
        // getChildAt counts laid-out children, so index matches the cell's position only while the
        // first cell is on screen.
        return ((RecyclerView) row(list, position).findViewById(R.id.list)).getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Uri provided(String path) {
        // Gives the content URI the app is expected to put in a single-file share for this path.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.lordavia.ninecutgridsmaker.provider", new File(path));
    }

    private static boolean inGallery(String path) {
        // Matches on the _data path, which TestDevice.Gallery stores exactly as the app gave it.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            return cursor.getCount() > 0;
        }
    }

    /** The three-target dialog of a row, then one target. */
    private static void shareTo(GridListActivity list, int position, int target) {
        // The click opens the share dialog, the second click picks a target in it, and the idle
        // runs whatever that click posts.
        row(list, position).findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        TestDevice.idle();
    }

    private static Intent chosen(GridListActivity list) {
        // Single-file shares go through a chooser, so this asserts the wrapper and returns the
        // intent inside it.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listsTheRecordsNewestFirst() throws Exception {
        String photo = TestDevice.putPhoto("a", 90, 60, 0xffff0000, 0xff0000ff);
        saveCut(photo, 2, 2, 0);
        saveLong(1, 3, 1, 2);
        // The newest record loses its files and folder, so the list leaves it out and shows only
        // the other two records.
        List<String> gone = saveCut(photo, 1, 2, 2);
        for (String path : gone) {
            new File(path).delete();
        }
        new File(gone.get(0)).getParentFile().delete();

        final GridListActivity list = open();
        RecyclerView recycler = list.findViewById(R.id.recyclerview);
        NineCutListAdapter adapter = (NineCutListAdapter) recycler.getAdapter();
        // The four items are the two records at positions 1 and 2 plus items of view types 1 and 2
        // at positions 0 and 3.
        assertEquals(4, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertTrue(adapter.getAdHelper() instanceof FacebookNativeAdList);
        assertEquals(2, adapter.getItemViewType(3));
        assertEquals(View.GONE, list.findViewById(R.id.empty_message).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.clear).getVisibility());

        assertEquals("NineCut(1x3)", text(row(list, 1), R.id.grid));
        assertEquals("2024/01/11  10:00:00", text(row(list, 1), R.id.time));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_make).getVisibility());
        // The long record has two tiles but three cells, because findAll pads it with an empty
        // path.
        assertEquals(3, ((RecyclerView) row(list, 1).findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cell(list, 1, 1).findViewById(R.id.tv_long).getVisibility());
        assertEquals(View.GONE, cell(list, 1, 2).findViewById(R.id.tv_long).getVisibility());
        assertEquals("NineCut(2x2)", text(row(list, 2), R.id.grid));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_make).getVisibility());
        RecyclerView grid = row(list, 2).findViewById(R.id.list);
        assertEquals(4, grid.getAdapter().getItemCount());
        // The 2x2 grid puts two cells on a line: cells 0 and 1 share a top edge and cell 2 starts
        // below them.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());

        // The blank_img placeholder is a BitmapDrawable; what Glide loads is not.
        for (final int position : new int[]{1, 2}) {
            final ImageView thumb = row(list, position).findViewById(R.id.thumb);
            TestDevice.until(() -> !(thumb.getDrawable() instanceof BitmapDrawable));
        }
        // Glide cross-fades a thumbnail in from its first draw on.
        TestDevice.screenshot(list.getWindow().getDecorView(), "grid_list");
        // The first screenshot catches the fade part way; after one second of looper time the
        // second one overwrites it with the finished thumbnails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestDevice.screenshot(list.getWindow().getDecorView(), "grid_list");
    }

    @Test
    public void aTilePreviewsTheRecordAndAnEmptyCellContinuesIt() throws Exception {
        saveCut(TestDevice.putPhoto("a", 90, 60, 0xffff0000, 0xff0000ff), 2, 2, 0);
        List<String> tiles = saveLong(1, 3, 1, 2);
        GridListActivity list = open();

        // Tapping a tile of the long record opens a preview with one page for each real tile, so
        // the padding cell gets no page.
        cell(list, 1, 0).findViewById(R.id.img).performClick();
        TestDevice.idle();
        DialogFragment preview = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("PicPreviewFragment");
        View view = preview.getView();
        final ViewPager pager = view.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        TestDevice.until(() -> PicPreviewActivityTest.loaded(pager));
        assertEquals("1/2", text(view, R.id.img_name));
        pager.setCurrentItem(1, true);
        // The smooth scroll runs on looper time, and the page counter reads 2/2 only after it
        // ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("2/2", text(view, R.id.img_name));
        assertEquals(View.VISIBLE, view.findViewById(R.id.top_layout).getVisibility());
        view.findViewById(R.id.share).performClick();
        Intent send = chosen(list);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing from the preview sends the tile of the current page, here the second one.
        assertEquals(provided(tiles.get(1)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        view.findViewById(R.id.back).performClick();
        TestDevice.idle();
        assertNull(list.getSupportFragmentManager().findFragmentByTag("PicPreviewFragment"));

        // sharing the long picture leaves its "+" cell in place
        shareTo(list, 1, R.id.share_weibo);
        // Closes the tutorial dialog that the weibo share opens, so the next click reaches the
        // list.
        list.getSupportFragmentManager().findFragmentByTag("TutorialDialogFragment").getView().findViewById(R.id.close).performClick();
        TestDevice.idle();
        // The padding cell opens OriginalGridActivity for the long record (id 2, model_id -1) and
        // the list stays open.
        cell(list, 1, 2).findViewById(R.id.img).performClick();
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(OriginalGridActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getIntExtra("_id", 0));
        assertEquals(-1, editor.getIntExtra("model_id", 0));
        assertFalse(list.isFinishing());

        // iv_make on the cut record sends model 1 with its 2x2 size to the same editor, and unlike
        // the continue path it finishes the list.
        row(list, 2).findViewById(R.id.iv_make).performClick();
        editor = shadowOf(list).getNextStartedActivity();
        assertEquals(OriginalGridActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("model_id", 0));
        assertEquals(2, editor.getIntExtra("intent_row", 0));
        assertEquals(2, editor.getIntExtra("intent_clo", 0));
        assertTrue(list.isFinishing());
    }

    @Test
    public void deleteRemovesTheRecordItsFilesAndGalleryRows() throws Exception {
        String photo = TestDevice.putPhoto("a", 90, 60, 0xffff0000, 0xff0000ff);
        List<String> kept = saveCut(photo, 1, 2, 0);
        List<String> deleted = saveCut(photo, 2, 2, 1);
        final GridListActivity list = open();

        // Row 1 is the newer 2x2 record; after the confirm, the wait ends when the adapter has
        // dropped from 4 items to 3.
        row(list, 1).findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.dialog_text_delete), text(confirm.getWindow().getDecorView(), android.R.id.message));
        ((android.support.v7.app.AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestDevice.until(() -> ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 3);

        // The deleted record loses its folder, every tile file and every gallery row, while the
        // other record's files and row stay.
        assertFalse(new File(deleted.get(0)).getParentFile().exists());
        for (String path : deleted) {
            assertFalse(new File(path).exists() || inGallery(path));
        }
        assertTrue(new File(kept.get(0)).exists() && inGallery(kept.get(0)));
        assertEquals(1, GridDao.getInstance(list).findAll().size());
        assertEquals("NineCut(1x2)", text(row(list, 1), R.id.grid));
    }

    @Test
    public void clearAllRemovesTheAppFolderAndEveryRecord() throws Exception {
        String photo = TestDevice.putPhoto("a", 90, 60, 0xffff0000, 0xff0000ff);
        List<String> tiles = saveCut(photo, 1, 2, 0);
        saveLong(1, 3, 1, 1);
        final GridListActivity list = open();

        list.findViewById(R.id.clear).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A ProgressDialog covers the clear; the test waits for the empty message and then checks
        // that the dialog has closed.
        TestDevice.until(() -> list.findViewById(R.id.empty_message).getVisibility() == View.VISIBLE);

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
        assertEquals(View.GONE, list.findViewById(R.id.clear).getVisibility());
        // The whole NineCut folder goes, but the source photo in Pictures, which is outside it,
        // survives.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "NineCut").exists());
        assertFalse(inGallery(tiles.get(0)));
        assertEquals(0, GridDao.getInstance(list).findAll().size());
        assertTrue(new File(photo).exists());
    }

    @Test
    public void shareSendsToTheInstalledTargets() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
        // Registers WeChat's timeline screen and Instagram's share screen for image SEND and
        // SEND_MULTIPLE, so the app finds both targets installed.
        for (ComponentName target : new ComponentName[]{wechat, instagram}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addAction(Intent.ACTION_SEND_MULTIPLE);
            filter.addDataType("image/*");
            packages.addActivityIfNotPresent(target);
            packages.addIntentFilterForActivity(target, filter);
        }
        String photo = TestDevice.putPhoto("a", 90, 60, 0xffff0000, 0xff0000ff);
        List<String> one = saveCut(photo, 1, 1, 0);
        // The 1x1 record takes gallery row 1 and the 2x2 record rows 2 to 5, and the 2x2 record is
        // newer, so it is list row 1.
        List<String> four = saveCut(photo, 2, 2, 1);
        GridListActivity list = open();

        // A single-tile record goes to WeChat at once: a SEND, through the chooser, limited to the
        // WeChat package and carrying the FileProvider URI.
        shareTo(list, 2, R.id.share_wechat);
        Intent send = chosen(list);
        assertEquals("com.tencent.mm", send.getPackage());
        assertEquals(provided(one.get(0)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(wechat, list.getPackageManager().resolveActivity(send, 0).getComponentInfo().getComponentName());

        shareTo(list, 1, R.id.share_wechat);
        View dialog = list.getSupportFragmentManager().findFragmentByTag("TutorialDialogFragment").getView();
        assertEquals(list.getString(R.string.cn_tutorial), text(dialog, R.id.share_tutorial));
        RecyclerView numbered = dialog.findViewById(R.id.list);
        for (int i = 0; i < 4; i++) {
            assertEquals(String.valueOf(i + 1), text(numbered.getChildAt(i), R.id.label));
        }
        // With several tiles, the tutorial's share button starts SEND_MULTIPLE straight at the
        // timeline component, without a chooser, and carries gallery content URIs rather than
        // FileProvider URIs.
        dialog.findViewById(R.id.share).performClick();
        send = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(wechat, send.getComponent());
        // Gallery rows 2 to 5 are the four tiles, registered in their order when they were saved.
        List<Uri> streams = new ArrayList<>();
        for (int id = 2; id <= 5; id++) {
            streams.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        }
        assertEquals(streams, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertNotNull(list.getPackageManager().resolveActivity(send, 0));
        dialog.findViewById(R.id.close).performClick();

        shareTo(list, 1, R.id.share_instagram);
        dialog = list.getSupportFragmentManager().findFragmentByTag("TutorialDialogFragment").getView();
        assertEquals(list.getString(R.string.instragram_tutorial), text(dialog, R.id.share_tutorial));
        // For Instagram the tutorial hides its share button, numbers the tiles from 4 down to 1
        // and marks only the last child. Tapping a tile sends just that one, so child 1 sends
        // four.get(1).
        assertEquals(View.GONE, dialog.findViewById(R.id.share).getVisibility());
        numbered = dialog.findViewById(R.id.list);
        for (int i = 0; i < 4; i++) {
            assertEquals(String.valueOf(4 - i), text(numbered.getChildAt(i), R.id.label));
            assertEquals(i == 3, ((ImageView) numbered.getChildAt(i).findViewById(R.id.select)).getDrawable() != null);
        }
        numbered.getChildAt(1).findViewById(R.id.img).performClick();
        send = chosen(list);
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(provided(four.get(1)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(instagram, list.getPackageManager().resolveActivity(send, 0).getComponentInfo().getComponentName());
    }

    @Test
    public void shareWithoutTheTargetAppSaysSo() throws Exception {
        // With checkActivities on, Robolectric throws when started activity has no resolving
        // component, as on a device without the target app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        saveCut(TestDevice.putPhoto("a", 90, 60, 0xffff0000, 0xff0000ff), 2, 2, 0);
        // Built directly rather than through the home screen, so the controller can recreate it
        // later.
        ActivityController<GridListActivity> controller = Robolectric.buildActivity(GridListActivity.class).setup();
        final GridListActivity shown = controller.get();
        TestDevice.until(() -> row(shown, 1) != null);

        shareTo(shown, 1, R.id.share_weibo);
        // the system rebuilds the screen, as on a rotation, and the dialog with it
        GridListActivity list = controller.recreate().get();
        TestDevice.idle();
        View dialog = list.getSupportFragmentManager().findFragmentByTag("TutorialDialogFragment").getView();
        assertEquals(list.getString(R.string.cn_tutorial), text(dialog, R.id.share_tutorial));
        dialog.findViewById(R.id.share).performClick();
        // The restored tutorial finds no weibo app, so nothing starts and the app shows its
        // not-found toast instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getString(R.string.msg_not_fount_application), ShadowToast.getTextOfLatestToast());
    }
}
