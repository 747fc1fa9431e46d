/*
 * Exercises the long-picture editor, which has three stacked OverlayView parts. Each part is
 * filled from the picker and has an edit popup for replace, rotate, flip, zoom, reset and filter.
 * The editor also has a grid style button and a finish that writes one picture and records it in
 * GridDao. Tests start OriginalGridActivity with intents carrying _id, model_id, intent_row and
 * intent_clo. They act through helpers that tap a part, press a popup button and answer the
 * picker, then wait with TestDevice.until for image loads and the save. Checks read the parts'
 * rendered bitmaps with a tolerant colour match, along with saved file names, sizes and records.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.TestDevice;
import com.lordavia.longfigurecollage.database.GridDao;
import com.lordavia.longfigurecollage.model.GridRecord;
import com.lordavia.longfigurecollage.ui.view.OverlayView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give getViewBitmap and decoded files real pixels; the qualifiers give a 720 x
 * 1280 px screen, 360 x 640 dp at double density.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OriginalGridActivityTest {

    /** GridDao is a process-wide singleton, so its table outlives each test's application. */
    @Before
    public void emptyTable() {
        GridDao.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
    }

    /**
     * Idling after setup lets the parts' first pictures load before a test looks at them.
     */
    private static OriginalGridActivity start(Intent intent) {
        OriginalGridActivity activity = Robolectric.buildActivity(OriginalGridActivity.class, intent).setup().get();
        TestDevice.idle();
        return activity;
    }

    /**
     * id is sent as _id and modelId as model_id, with rows and columns fixed at 3 under intent_row
     * and intent_clo; tests pass -1 for whichever of the two they leave unset.
     */
    private static Intent intent(int id, int modelId) {
        return new Intent(RuntimeEnvironment.getApplication(), OriginalGridActivity.class)
                .putExtra("_id", id).putExtra("model_id", modelId).putExtra("intent_row", 3).putExtra("intent_clo", 3);
    }

    private static OverlayView part(OriginalGridActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** A view of the popup shown last (the edit popup or the thumbnail list). */
    private static View popupView(int id) {
        // The latest popup comes from the application's shadow; asserting it is showing catches a
        // read from a popup that was already dismissed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    /** Taps a part (or its edit button) and presses the edit popup's button; back closes the popup if still open. */
    private static void edit(OriginalGridActivity activity, int tapId, int buttonId) {
        activity.findViewById(tapId).performClick();
        // The popup is captured before the press so the check below looks at that same window;
        // buttons that leave it open are followed by back, so the next edit opens a fresh popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popupView(buttonId).performClick();
        TestDevice.idle();
        if (popup.isShowing()) {
            activity.onBackPressed();
        }
    }

    /** Picks the photo for the picker the activity started; waits for Glide to fill the part. */
    private static void pickInto(final OriginalGridActivity activity, int partId, String photo, final int width) throws Exception {
        TestDevice.pick(activity, photo);
        shows(part(activity, partId), width);
    }

    /** Waits until the part shows a picture of the given width. */
    private static void shows(final OverlayView part, final int width) throws Exception {
        TestDevice.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // hasNoPieces is checked first so getHandleImagePiece is never read on an empty
                // part; matching the intrinsic width tells the new photo apart from the picture it
                // replaces.
                return !part.hasNoPieces() && part.getHandleImagePiece().getShownDrawable().getIntrinsicWidth() == width;
            }
        });
    }

    private static void fill(OriginalGridActivity activity, int partId, String photo, int width) throws Exception {
        // Replace in the edit popup starts the picker, which pickInto then answers.
        edit(activity, partId, R.id.btn_replace);
        pickInto(activity, partId, photo, width);
    }

    /** Scrolls the shown thumbnail list to position, lays it out and taps that item. */
    private static RecyclerView.Adapter<?> chooseThumbnail(int position) {
        RecyclerView thumbnails = (RecyclerView) popupView(R.id.thumbnails);
        // Scrolling alone creates no holder; measuring the popup root exactly 720 px wide with
        // free height and laying it out makes the list bind position, without which
        // findViewHolderForAdapterPosition returns null.
        thumbnails.scrollToPosition(position);
        View list = thumbnails.getRootView();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 720, list.getMeasuredHeight());
        thumbnails.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img).performClick();
        TestDevice.idle();
        // The adapter is returned so callers can count the choices offered.
        return thumbnails.getAdapter();
    }

    private static void waitFinished(final OriginalGridActivity activity) throws Exception {
        TestDevice.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static int pixel(OverlayView part, float x, float y) {
        Bitmap bitmap = part.getViewBitmap();
        // x and y are fractions of the bitmap size, so 0.25 on a 720 px wide part reads column
        // 180.
        return bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
    }

    private static boolean near(int color, int expected) {
        // Each channel may differ by at most 23, absorbing small shifts from scaling and
        // filtering; for example (70, 80, 76) is near grey 76, but (100, 76, 76) is not, since 100
        // − 76 = 24.
        return Math.abs(Color.red(color) - Color.red(expected)) < 24 && Math.abs(Color.green(color) - Color.green(expected)) < 24
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 24;
    }

    /** Home → long picture → three photos → finish → one long picture, a type-1 record, My pictures. */
    @Test
    public void threePhotosMakeOneLongPictureInMyPictures() throws Exception {
        TestDevice.mountStorage();
        TestDevice.newProcess();
        // The three solid photos are 3:2 red, square green and 2:3 blue; their widths of 300, 200
        // and 200 are what the fills wait for.
        String red = TestDevice.putPhoto("red", 300, 200, Color.RED, Color.RED);
        String green = TestDevice.putPhoto("green", 200, 200, Color.GREEN, Color.GREEN);
        String blue = TestDevice.putPhoto("blue", 200, 300, Color.BLUE, Color.BLUE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.tv_original_grid).performClick();
        OriginalGridActivity activity = start(shadowOf(home).getNextStartedActivity());
        for (int id : new int[]{R.id.top_edit, R.id.center_edit, R.id.bottom_edit, R.id.iv_grid}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertFalse(part(activity, R.id.top_pic).hasNoPieces());

        // Each fill returns only after the part shows its photo's own width, so the next step
        // never races a pending load.
        fill(activity, R.id.top_pic, red, 300);
        fill(activity, R.id.center_pic, green, 200);
        fill(activity, R.id.bottom_pic, blue, 200);
        TestDevice.screenshot(activity.getWindow().getDecorView(), "long_picture");
        // The red photo is added to the gallery by hand; the gallery still listing only that photo
        // after finish means the save added no gallery entry.
        FileUtils.addImageToGallery(activity, red, 300, 200);
        activity.findViewById(R.id.iv_finish).performClick();
        waitFinished(activity);
        assertEquals(Arrays.asList(red), TestDevice.gallery());

        // Finishing opens My pictures.
        assertEquals(GridListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<GridRecord> records = GridDao.getInstance(activity).findAll();
        assertEquals(1, records.size());
        // The record has type 1 and model id -1, since no model was given.
        assertEquals(1, records.get(0).getType());
        assertEquals(-1, records.get(0).getModelId());
        File saved = new File(records.get(0).getPaths().get(0));
        // The single picture is named 9_9.png inside NineCut(3x3)0, the same folder naming a 3 x 3
        // cut uses.
        assertEquals("NineCut(3x3)0/9_9.png", saved.getParentFile().getName() + "/" + saved.getName());
        // The first broadcast carries the saved file's URI.
        assertEquals(Uri.fromFile(saved), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // 720 wide; each part is 720x480 on screen (ratio 1.5), so 3 x 480 high
        assertEquals(720, result.getWidth());
        assertEquals(1440, result.getHeight());
        // Sample points sit inside each 480 px band: y 240 in 0–480, y 720 in 480–960, and y 1300
        // in 960–1440.
        assertTrue(near(result.getPixel(360, 240), Color.RED));
        assertTrue(near(result.getPixel(360, 720), Color.GREEN));
        assertTrue(near(result.getPixel(100, 1300), Color.BLUE));
        // the watermark's logo sits at the bottom right
        assertFalse(near(result.getPixel(585, 1300), Color.BLUE));
    }

    /** From the part's edit button: rotate, flip, zoom in and zoom out act on that part only. */
    @Test
    public void editButtonsActOnTheSelectedPart() throws Exception {
        TestDevice.mountStorage();
        // The photo is two halves; the flip check below implies red on the left and blue on the
        // right.
        String photo = TestDevice.putPhoto("halves", 300, 200, Color.RED, Color.BLUE);
        OriginalGridActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), OriginalGridActivity.class));
        fill(activity, R.id.top_pic, photo, 300);
        OverlayView top = part(activity, R.id.top_pic);
        // The scale first shown is kept to compare against after reset.
        float start = top.getHandleImagePiece().getScale();
        // The center part's bitmap is kept to show that the edits leave it untouched.
        Bitmap center = part(activity, R.id.center_pic).getViewBitmap();

        // A horizontal flip swaps the halves: blue appears a quarter of the way across and red at
        // three quarters.
        edit(activity, R.id.top_edit, R.id.btn_flip_horizontal);
        assertTrue(near(pixel(top, 0.25f, 0.5f), Color.BLUE));
        assertTrue(near(pixel(top, 0.75f, 0.5f), Color.RED));
        edit(activity, R.id.top_edit, R.id.btn_rotate);
        // the flipped [blue|red] turned a quarter clockwise: blue above, red below
        assertTrue(near(pixel(top, 0.5f, 0.1f), Color.BLUE));
        assertTrue(near(pixel(top, 0.5f, 0.9f), Color.RED));
        // A second quarter turn; the scale read after it is the base for the zoom checks.
        edit(activity, R.id.top_edit, R.id.btn_rotate);
        float scale = top.getHandleImagePiece().getScale();
        edit(activity, R.id.top_edit, R.id.btn_scale_big);
        // Zoom in multiplies the scale by 1.2, and zoom out brings it back to the same scale,
        // within 0.01.
        assertEquals(scale * 1.2f, top.getHandleImagePiece().getScale(), 0.01f);
        edit(activity, R.id.top_edit, R.id.btn_scale_small);
        assertEquals(scale, top.getHandleImagePiece().getScale(), 0.01f);
        // sameAs compares the center's pixels before and after, so any spill-over from the top
        // part's edits would fail here.
        assertTrue(center.sameAs(part(activity, R.id.center_pic).getViewBitmap()));

        // a quarter turn stands [red|blue] up; reset brings back the photo as it was first shown
        edit(activity, R.id.top_edit, R.id.btn_rotate);
        edit(activity, R.id.top_edit, R.id.btn_reset);
        // Sampled left and right of centre, red must again be on the left and blue on the right,
        // with the starting scale restored.
        assertTrue(near(pixel(top, 0.1f, 0.75f), Color.RED));
        assertTrue(near(pixel(top, 0.9f, 0.25f), Color.BLUE));
        assertEquals(start, top.getHandleImagePiece().getScale(), 0.01f);
    }

    /** Leaving while the save runs: the picture and its record are kept, and the closed screen opens nothing. */
    @Test
    public void leavingDuringTheSaveKeepsThePictureAndOpensNothing() throws Exception {
        TestDevice.mountStorage();
        // Nothing is picked; the parts keep the pictures shown at start, which is enough for
        // finish to save.
        ActivityController<OriginalGridActivity> controller = Robolectric.buildActivity(OriginalGridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OriginalGridActivity.class)).setup();
        final OriginalGridActivity activity = controller.get();
        TestDevice.idle();
        activity.findViewById(R.id.iv_finish).performClick();
        // Finish is tapped and the whole teardown follows at once, so the save outlives the
        // activity.
        controller.pause().stop().destroy();
        // The record appearing marks the save's end, even with the activity gone.
        TestDevice.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GridDao.getInstance(activity).findAll().size() == 1;
            }
        });
        TestDevice.idle();
        assertTrue(new File(GridDao.getInstance(activity).findAll().get(0).getPaths().get(0)).exists());
        // After destroy, the save must not go on to open My pictures.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Filter lists thumbnails of the part's photo, or of its default picture, and a choice filters that part. */
    @Test
    public void filterChoiceChangesThePartsPixels() throws Exception {
        TestDevice.mountStorage();
        String photo = TestDevice.putPhoto("red", 300, 200, Color.RED, Color.RED);
        OriginalGridActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), OriginalGridActivity.class));
        fill(activity, R.id.top_pic, photo, 300);
        final OverlayView top = part(activity, R.id.top_pic);

        // Filter opens a second popup whose list fills asynchronously; the wait first checks the
        // view exists, so popupView is never cast on the edit popup.
        edit(activity, R.id.top_pic, R.id.btn_filter);
        TestDevice.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.thumbnails) != null
                        && ((RecyclerView) popupView(R.id.thumbnails)).getAdapter().getItemCount() > 0;
            }
        });
        // Choosing position 0 also lays the list out, so the first thumbnail can be read
        // afterwards.
        RecyclerView.Adapter<?> adapter = chooseThumbnail(0);
        // Thirteen filters are offered.
        assertEquals(13, adapter.getItemCount());
        ImageView first = ((RecyclerView) popupView(R.id.thumbnails)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img);
        Bitmap thumbnail = ((BitmapDrawable) first.getDrawable()).getBitmap();
        // The first thumbnail's centre is red, so the list is built from the part's own photo.
        assertTrue(near(thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2), Color.RED));
        // The last filter is chosen; pure red has luma 0.299 × 255 ≈ 76, and the wait holds until
        // the part re-renders away from red.
        chooseThumbnail(12);
        TestDevice.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !near(pixel(top, 0.5f, 0.5f), Color.RED);
            }
        });
        // the last filter turns red into its grey (luma 76)
        assertTrue(near(pixel(top, 0.5f, 0.5f), Color.rgb(76, 76, 76)));

        // The center part still shows its default picture; its centre pixel is read before
        // filtering.
        OverlayView center = part(activity, R.id.center_pic);
        int before = pixel(center, 0.5f, 0.5f);
        // The thumbnail popup's close button dismisses it before the next edit.
        popupView(R.id.iv_close).performClick();
        edit(activity, R.id.center_pic, R.id.btn_filter);
        // Filter also works on a default picture: it offers thirteen choices, and choosing index 2
        // changes the centre pixel.
        assertEquals(13, chooseThumbnail(2).getItemCount());
        assertNotEquals(before, pixel(center, 0.5f, 0.5f));
    }

    /** The grid button lists five styles; a choice sets rows, columns and the button text. */
    @Test
    public void gridStyleChoiceSetsRowsAndColumns() throws Exception {
        // The grid style needs no storage; storage is mounted only just before finish.
        OriginalGridActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), OriginalGridActivity.class));
        TextView gridButton = activity.findViewById(R.id.iv_grid);
        assertEquals("3x3", gridButton.getText().toString());
        // Choosing item 4, the last of five styles, yields 2x3.
        gridButton.performClick();
        assertEquals(5, chooseThumbnail(4).getItemCount());
        assertEquals("2x3", gridButton.getText().toString());
        // Only the save writes files, so storage is mounted here, after the style change.
        TestDevice.mountStorage();
        activity.findViewById(R.id.iv_finish).performClick();
        waitFinished(activity);
        File saved = new File(GridDao.getInstance(activity).findAll().get(0).getPaths().get(0));
        // A 2 x 3 grid has six cells, so the picture is named 6_6.png in NineCut(2x3)0, just as 3
        // x 3 gives 9_9.png.
        assertEquals("NineCut(2x3)0/6_6.png", saved.getParentFile().getName() + "/" + saved.getName());
    }

    /** A photo picked for the top part gives its ratio to the top and bottom parts; others keep theirs. */
    @Test
    public void topRatioAppliesToBottom() throws Exception {
        TestDevice.mountStorage();
        // A 3:1 wide photo and a 1:3 tall one, with widths 300 and 100 for the load waits.
        String wide = TestDevice.putPhoto("wide", 300, 100, Color.RED, Color.RED);
        String tall = TestDevice.putPhoto("tall", 100, 300, Color.BLUE, Color.BLUE);
        OriginalGridActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), OriginalGridActivity.class));
        // A tall photo in the bottom and center parts leaves both at 480 px high.
        fill(activity, R.id.bottom_pic, tall, 100);
        fill(activity, R.id.center_pic, tall, 100);
        assertEquals(480, part(activity, R.id.bottom_pic).getHeight());
        assertEquals(480, part(activity, R.id.center_pic).getHeight());
        fill(activity, R.id.top_pic, wide, 300);
        // The 3:1 photo gives 720 / 3 = 240 px to both the top and bottom parts, while the center
        // keeps 480.
        assertEquals(240, part(activity, R.id.top_pic).getHeight());
        assertEquals(240, part(activity, R.id.bottom_pic).getHeight());
        assertEquals(480, part(activity, R.id.center_pic).getHeight());
    }

    /** Back with parts filled asks first; with none it leaves at once. */
    @Test
    public void backAsksBeforeLeavingFilledParts() throws Exception {
        OriginalGridActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), OriginalGridActivity.class));
        // With default pictures shown, back asks first; only the positive button finishes.
        activity.findViewById(R.id.iv_back).performClick();
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.idle();
        assertTrue(activity.isFinishing());

        // With _id 1 and no model, the grid button is hidden and the parts start empty, so back
        // finishes without a dialog.
        OriginalGridActivity empty = start(intent(1, -1));
        assertTrue(empty.findViewById(R.id.iv_grid).getVisibility() != View.VISIBLE);
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    /** A big photo is decoded to fit the screen; finish with one part still empty shows msg_not_finish and saves nothing. */
    @Test
    public void finishWithAnEmptyPartSavesNothing() throws Exception {
        TestDevice.mountStorage();
        // Scaled by 720 / 2000 = 0.36, the 2100 px height becomes 756, which fits within 1280.
        String photo = TestDevice.putPhoto("photo", 2000, 2100, Color.RED, Color.RED);
        OriginalGridActivity activity = start(intent(1, -1));
        for (int id : new int[]{R.id.top_pic, R.id.center_pic}) {
            // Tapping an empty part opens the picker directly; only the top and center are filled,
            // and the bottom stays empty.
            part(activity, id).performClick();
            // fitted into 720x1280 as 720x756, which Glide decodes at half size
            pickInto(activity, id, photo, 1000);
        }
        activity.findViewById(R.id.iv_finish).performClick();
        assertEquals(activity.getString(R.string.msg_not_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The refused finish leaves the table empty.
        assertTrue(GridDao.getInstance(activity).findAll().isEmpty());
    }

    /** Without storage permission finish asks for it (code 3); a refusal saves nothing, a grant saves. */
    @Test
    public void finishWaitsForStoragePermission() throws Exception {
        TestDevice.mountStorage();
        // Storage is mounted but the write permission is denied, so finish has to ask for it
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OriginalGridActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), OriginalGridActivity.class));
        activity.findViewById(R.id.iv_finish).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must carry code 3, the code the results below are sent with.
        assertEquals(3, request.requestCode);
        // A refusal, delivered by hand, must leave the table empty.
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TestDevice.idle();
        assertTrue(GridDao.getInstance(activity).findAll().isEmpty());

        // The permission is granted in the shadow as well as reported in the result, so both agree
        // when the save goes ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFinished(activity);
        assertEquals(1, GridDao.getInstance(activity).findAll().size());
    }

    /**
     * Made from a model record, the center shows its first picture; continued, its next one, and
     * the save appends to the record.
     */
    @Test
    public void continuingAModelAppendsToItsRecord() throws Exception {
        TestDevice.mountStorage();
        String first = TestDevice.putPhoto("first", 90, 60, Color.RED, Color.RED);
        String second = TestDevice.putPhoto("second", 120, 60, Color.GREEN, Color.GREEN);
        String other = TestDevice.putPhoto("other", 60, 60, Color.BLUE, Color.BLUE);
        GridDao dao = GridDao.getInstance(RuntimeEnvironment.getApplication());
        // A record listing first and second as its paths serves as the model; its id is read back
        // after saving because the dao assigns it.
        dao.save(new GridRecord("t", 3, 3, first, Arrays.asList(first, second)));
        int model = dao.findAll().get(0).getGridId();

        // With _id -1 and this model, the grid button is hidden and the center shows the model's
        // first path, 90 px wide, while the other parts start empty.
        OriginalGridActivity make = start(intent(-1, model));
        assertEquals(View.GONE, make.findViewById(R.id.iv_grid).getVisibility());
        shows(part(make, R.id.center_pic), 90);
        for (int id : new int[]{R.id.top_pic, R.id.bottom_pic}) {
            assertTrue(part(make, id).hasNoPieces());
            part(make, id).performClick();
            // Tapping an empty part starts the picker with request code 103, as the home entries
            // do.
            assertEquals(103, shadowOf(make).peekNextStartedActivityForResult().requestCode);
            pickInto(make, id, other, 60);
        }
        make.findViewById(R.id.iv_finish).performClick();
        waitFinished(make);
        // The new record comes second in findAll, with type 1 and the model's id.
        GridRecord made = dao.findAll().get(1);
        assertEquals(1, made.getType());
        assertEquals(model, made.getModelId());

        // Opening that record with the same model shows the model's next path in the center, 120
        // px wide.
        OriginalGridActivity next = start(intent(made.getGridId(), model));
        shows(part(next, R.id.center_pic), 120);
        for (int id : new int[]{R.id.top_pic, R.id.bottom_pic}) {
            part(next, id).performClick();
            pickInto(next, id, other, 60);
        }
        next.findViewById(R.id.iv_finish).performClick();
        waitFinished(next);
        // There are still two records, because the second save appended to made: its paths are
        // 9_9.png then 9_8.png, in one folder.
        List<String> paths = dao.findById(made.getGridId()).getPaths();
        assertEquals(2, dao.findAll().size());
        assertEquals(Arrays.asList("9_9.png", "9_8.png"), Arrays.asList(new File(paths.get(0)).getName(), new File(paths.get(1)).getName()));
        assertEquals(new File(paths.get(0)).getParent(), new File(paths.get(1)).getParent());
    }
}
