/*
 * Drives the grid editor through Robolectric on a 720 x 1280 px screen, which is 360 x 640 dp at
 * xhdpi's double density. The tests cover a nine-way cut started from the home screen, a save
 * interrupted by leaving, the back confirmation, and the ad slot in both editor modes. Each test
 * stages storage and photos through TestDevice and starts activities with their intents. It then
 * waits with TestDevice.until for work that finishes asynchronously, before asserting on saved
 * files, GridDao records and views. GridDao records outlive a single activity, so a test that
 * counts them either filters by photo or clears them.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.TestDevice;
import com.lordavia.longfigurecollage.database.GridDao;
import com.lordavia.longfigurecollage.model.GridRecord;
import com.lordavia.longfigurecollage.ui.view.OverlayView;
import com.lordavia.longfigurecollage.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives decoded bitmaps real pixels, which the colour checks on saved tiles
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GridMakeActivityTest {

    /** Home "nine cut", one photo picked, the editor, finish: nine tiles saved, recorded and shown to share. */
    @Test
    public void cutsOnePhotoIntoNineTilesAndShowsTheShareScreen() throws Exception {
        TestDevice.mountStorage();
        TestDevice.newProcess();
        // Neither colour has a green channel, so any green found later in a saved tile must come
        // from the drawn watermark.
        String photo = TestDevice.putPhoto("a", 900, 900, 0xffff0000, 0xff0000ff);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The nine-cut entry opens the picker; after the pick, the home screen has started the
        // editor, and that started intent is replayed to build it.
        home.findViewById(R.id.tv_nine_cut).performClick();
        TestDevice.pick(home, photo);
        final GridMakeActivity editor = Robolectric.buildActivity(GridMakeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final OverlayView overlay = editor.findViewById(R.id.overlay);
        // Finish is tapped only once the overlay holds a loaded piece, so the save works on the
        // picked photo.
        TestDevice.until(new Callable<Boolean>() {
            public Boolean call() {
                return overlay.getHandleImagePiece() != null;
            }
        });
        editor.findViewById(R.id.iv_finish).performClick();
        // The save completes asynchronously; the share fragment becoming visible marks its end.
        TestDevice.until(new Callable<Boolean>() {
            public Boolean call() {
                return editor.resultFragment != null && editor.resultFragment.isVisible();
            }
        });

        // 900 px photo on a 720 px grid: gaps of 5 / 0.8 = 6 px, tiles of (900 - 12) / 3 = 296 px.
        File dir = new File(FileUtils.getExternalAppDir(), "NineCut(3x3)0");
        List<String> paths = new ArrayList<>();
        // Counting down from 9 builds paths in the order 9_9 … 9_1 that the record must keep, so
        // index 8 is 9_1.
        for (int i = 9; i >= 1; i--) {
            File tile = new File(dir, "9_" + i + ".png");
            Bitmap bitmap = BitmapFactory.decodeFile(tile.getPath());
            assertEquals(296, bitmap.getWidth());
            assertEquals(296, bitmap.getHeight());
            paths.add(tile.getPath());
        }
        // Exactly nine entries means nothing but the tiles was written to the folder.
        assertEquals(9, dir.list().length);
        assertEquals(9, TestDevice.gallery().size());
        // The first gallery entry is tile 9_1, the last one in the record's order.
        assertEquals(new File(dir, "9_1.png").getPath(), TestDevice.gallery().get(0));

        GridRecord record = null;
        // There is no break, so if several records share the photo the last one found is checked.
        for (GridRecord r : GridDao.getInstance(editor).findAll()) {
            if (photo.equals(r.getOriginalPath())) {
                record = r;
            }
        }
        assertNotNull(record);
        assertEquals(3, record.getRow());
        assertEquals(3, record.getColumn());
        assertEquals(paths, record.getPaths());

        // The watermark (logo and name) sits in the bottom-right tile, the last of the record.
        Bitmap last = BitmapFactory.decodeFile(paths.get(8));
        // Point (233, 220) lies toward the lower right of the 296 px tile, where the watermark is
        // drawn; point (20, 20) is plain photo, whose colours carry no green.
        assertTrue(Color.green(last.getPixel(233, 220)) > 40);
        assertTrue(Color.green(last.getPixel(20, 20)) < 10);

        assertEquals(editor.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast());
        // After the save, the title reads share, the finish button is gone and the result list
        // holds one item per tile.
        assertEquals(editor.getString(R.string.share), ((TextView) editor.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, editor.findViewById(R.id.iv_finish).getVisibility());
        assertEquals(9, ((RecyclerView) editor.resultFragment.getView().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /**
     * Leaving while the tiles are written: all nine and the record are still saved; a stopped
     * editor shows the share screen when it comes back, a closed one shows nothing.
     */
    @Test
    public void leavingDuringTheSaveStillSavesEveryTile() throws Exception {
        TestDevice.mountStorage();
        String photo = TestDevice.putPhoto("a", 900, 900, 0xffff0000, 0xff0000ff);
        // The first pass only stops the editor; the second also destroys it.
        for (boolean close : new boolean[]{false, true}) {
            TestDevice.newProcess();
            ActivityController<GridMakeActivity> controller = Robolectric.buildActivity(GridMakeActivity.class, new android.content.Intent()
                    .putStringArrayListExtra("image_list", new ArrayList<>(Arrays.asList(photo)))).setup();
            final GridMakeActivity editor = controller.get();
            final OverlayView overlay = editor.findViewById(R.id.overlay);
            TestDevice.until(new Callable<Boolean>() {
                public Boolean call() {
                    return overlay.getHandleImagePiece() != null;
                }
            });
            editor.findViewById(R.id.iv_finish).performClick();
            // Saving state before stop leaves the editor where the support library no longer
            // allows a plain fragment commit, so the share screen has to wait for the restart.
            controller.pause().saveInstanceState(new android.os.Bundle()).stop();
            if (close) {
                controller.destroy();
            }
            // The record appears only when the save ends; waiting for a count of exactly 1 relies
            // on the deleteAll at the end of the previous pass.
            TestDevice.until(new Callable<Boolean>() {
                public Boolean call() {
                    return GridDao.getInstance(editor).findAll().size() == 1;
                }
            });
            // Idling lets the main-thread work queued by the save run before the files and the
            // result fragment are checked.
            TestDevice.idle();
            for (String tile : GridDao.getInstance(editor).findAll().get(0).getPaths()) {
                assertNotNull(BitmapFactory.decodeFile(tile));
            }
            if (close) {
                // A destroyed editor never creates the share fragment.
                assertEquals(null, editor.resultFragment);
            } else {
                // Restarting the stopped editor must bring up the share screen it could not show
                // while stopped.
                controller.start().resume();
                TestDevice.idle();
                assertTrue(editor.resultFragment.isVisible());
            }
            // Clearing the table keeps the next pass's wait for one record meaningful.
            GridDao.getInstance(editor).deleteAll();
        }
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        TestDevice.mountStorage();
        String photo = TestDevice.putPhoto("a", 90, 60, 0xffff0000, 0xff0000ff);
        GridMakeActivity editor = Robolectric.buildActivity(GridMakeActivity.class, new android.content.Intent()
                .putStringArrayListExtra("image_list", new ArrayList<>(Arrays.asList(photo)))).setup().get();
        // The toolbar back view opens the exit dialog; the system back opens the same one below.
        editor.findViewById(R.id.back).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.dialog_msg_exit_current),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button dismisses the dialog without leaving; the positive one, pressed
        // later, finishes the editor.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestDevice.idle();
        assertFalse(editor.isFinishing());
        // System back raises a fresh dialog, whose positive button is then pressed.
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.idle();
        assertTrue(editor.isFinishing());
    }

    /** With the channel's Facebook native ad delivered, both editors show its title and call to action. */
    @Test
    public void bothEditorsShowADeliveredFacebookAd() throws Exception {
        TestDevice.mountStorage();
        String photo = TestDevice.putPhoto("a", 90, 60, 0xffff0000, 0xff0000ff);
        // Operations 0 and 1 are the modes the home entries start the editor in, nine cut and cut
        // nine.
        for (int operation = 0; operation < 2; operation++) {
            // Ad content is queued anew for each editor, before that editor is built and asks for
            // its ad.
            NativeAd.fillNext("Title", "Sponsored", "Liked by friends", "Body", "Install");
            GridMakeActivity editor = Robolectric.buildActivity(GridMakeActivity.class, new android.content.Intent()
                    .putExtra("intent_operation", operation)
                    .putStringArrayListExtra("image_list", new ArrayList<>(Arrays.asList(photo)))).setup().get();
            final ViewGroup ad = editor.findViewById(R.id.layout_bannerView);
            // The ad arrives asynchronously; one child in the banner slot means the native layout
            // was inflated and bound.
            TestDevice.until(new Callable<Boolean>() {
                public Boolean call() {
                    return ad.getChildCount() == 1;
                }
            });
            ViewGroup shown = (ViewGroup) ad.getChildAt(0);
            // In the bound layout, child 0 holds the title and child 2 the call to action.
            assertEquals("Title", ((TextView) shown.getChildAt(0)).getText().toString());
            assertEquals("Install", ((TextView) shown.getChildAt(2)).getText().toString());
        }
    }
}
