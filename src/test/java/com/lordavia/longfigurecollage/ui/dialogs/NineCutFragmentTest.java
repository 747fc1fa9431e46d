/*
 * Exercises the nine-cut editor fragment inside GridMakeActivity on a 900x900 photo with a red
 * left half and a blue right half, on a 720 px wide screen with native graphics. Each test taps
 * tabs and list items the way a user would. It then reads the fragment's cropped tiles from
 * collectCroppedPieces and checks their sizes or pixel colours, or the overlay's scale and
 * selected cell. Touches are built as raw MotionEvents and dispatched to the overlay. After each
 * tap, tab or pick the main looper is idled, so the fragment's posted work has run before any
 * assertion.
 */
package com.lordavia.longfigurecollage.ui.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.TestDevice;
import com.lordavia.longfigurecollage.ui.activitys.GridMakeActivity;
import com.lordavia.longfigurecollage.ui.view.OverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NineCutFragmentTest {
    /**
     * Opaque ARGB red and blue; both have a green channel of 0, which the grey and text checks
     * below rely on.
     */
    private static final int RED = 0xffff0000, BLUE = 0xff0000ff;
    private NineCutFragment fragment;
    private View root;
    private OverlayView overlay;

    /** The editor on a 900x900 photo, red left half, blue right half: shown at 720 px, scale 0.8. */
    @Before
    public void openEditor() throws Exception {
        TestDevice.mountStorage();
        String photo = TestDevice.putPhoto("a", 900, 900, RED, BLUE);
        Intent intent = new Intent().putExtra("intent_operation", 0)
                .putStringArrayListExtra("image_list", new ArrayList<>(Arrays.asList(photo)));
        // intent_operation 0 with one photo opens the activity, whose nineCutFragment is the
        // editor under test.
        fragment = Robolectric.buildActivity(GridMakeActivity.class, intent).setup().get().nineCutFragment;
        root = fragment.getView();
        overlay = root.findViewById(R.id.overlay);
        // Every test starts only once the overlay holds a piece, so no test acts on an empty
        // overlay.
        TestDevice.until(new Callable<Boolean>() {
            public Boolean call() {
                return overlay.getHandleImagePiece() != null;
            }
        });
    }

    private void tab(int id) {
        root.findViewById(id).performClick();
        TestDevice.idle();
    }

    /** Taps the thumbnail at position in the given list. */
    private void pick(int list, int position) {
        RecyclerView view = root.findViewById(list);
        // Scrolling alone does not lay out the target row. An exact measure and layout at the
        // current size binds its view holder now; otherwise findViewHolderForAdapterPosition could
        // return null.
        view.scrollToPosition(position);
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img).performClick();
        TestDevice.idle();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share the same time and spot, so the view sees a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        TestDevice.idle();
    }

    /** A two-finger event: the first finger at (300, 300), the second at (secondX, 300). */
    private static MotionEvent twoFingers(int action, float secondX) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].x = i == 0 ? 300 : secondX;
            at[i].y = 300;
        }
        long now = SystemClock.uptimeMillis();
        // Pointer count 2 with ids 0 and 1; meta and button state 0; precision 1 in x and y;
        // device, edge flags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A pinch zooms the picture, also when the first finger rests past the 500 ms long press. */
    @Test
    public void pinchZoomsAfterTheFirstFingerRests() {
        float scale = overlay.getHandleImagePiece().getScale();
        long now = SystemClock.uptimeMillis();
        // First finger down at (300, 300), then the second at (400, 300), 100 px apart; pointer
        // index 1 is packed into the action bits.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        overlay.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400));
        // Advances the clock 600 ms so the 500 ms long press has fired before the fingers move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        overlay.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 500));
        // Moving the second finger to x 500 widens the gap from 100 to 200 px, so the scale
        // doubles.
        assertEquals(scale * 2, overlay.getHandleImagePiece().getScale(), 0.01f);
    }

    private static boolean grey(int color) {
        // True when red and blue each lie within 10 of green; pure red or blue fails, while a
        // desaturated pixel passes.
        return Math.abs(Color.red(color) - Color.green(color)) < 10 && Math.abs(Color.blue(color) - Color.green(color)) < 10;
    }

    private static int centre(Bitmap tile) {
        return tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2);
    }

    @Test
    public void gridSizeAndLineWidthSetTheTilesAndCells() {
        // 1x3 with no gaps: the 720x240 grid crops 900x300 of the photo into three squares.
        pick(R.id.thumbnails, 4);
        // With no line width each cell is 720 / 3 = 240 screen px, and 240 / 0.8 = 300 photo px
        // per tile side.
        tab(R.id.line);
        SeekBar lineWidth = root.findViewById(R.id.seekbar);
        lineWidth.setProgress(0);
        List<Bitmap> tiles = fragment.collectCroppedPieces();
        assertEquals(3, tiles.size());
        assertEquals(300, tiles.get(0).getWidth());
        assertEquals(300, tiles.get(0).getHeight());
        // Closes the line-width panel before the next grid is picked.
        tab(R.id.iv_close_seekbar);
        // 2x3: the 720x480 grid crops 900x600; 20 px gaps on screen are 25 px in the photo.
        pick(R.id.thumbnails, 5);
        // Thumbnail 5 is expected to give two rows of three cells.
        assertEquals(2, fragment.rowCount);
        assertEquals(3, fragment.columnCount);
        tab(R.id.line);
        lineWidth.setProgress(20);
        tiles = fragment.collectCroppedPieces();
        assertEquals(6, tiles.size());
        for (Bitmap tile : tiles) {
            // Widths are (900 - 2 x 25) / 3 = 283.3 and heights (600 - 25) / 2 = 287.5, both cut
            // to whole pixels.
            assertEquals(283, tile.getWidth());
            assertEquals(287, tile.getHeight());
        }
        // On screen the cells are 226x230 from y 120, 20 px apart; a tap on a gap keeps the cell.
        tab(R.id.text);
        // Rows span y 120-350 and 370-600; columns, from x 0, span 0-226, 246-472 and 492-718. So
        // (300, 400) is row 1, column 1, cell 1 x 3 + 1 = 4; x 236 falls in the first column gap,
        // and x 700 lands in column 2 of row 0, cell 2.
        tap(overlay, 300, 400);
        assertEquals(4, overlay.getCurTxt().getIndex());
        tap(overlay, 236, 130);
        assertEquals(4, overlay.getCurTxt().getIndex());
        tap(overlay, 700, 130);
        assertEquals(2, overlay.getCurTxt().getIndex());
    }

    @Test
    public void filtersReplaceThePictureOrOneCell() throws Exception {
        tab(R.id.filter);
        TestDevice.until(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the filter list holds all 13 thumbnails; index 12, the last, is the
                // one expected to turn every tile's centre grey.
                return ((RecyclerView) root.findViewById(R.id.thumbnails)).getAdapter().getItemCount() == 13;
            }
        });
        pick(R.id.thumbnails, 12);
        for (Bitmap tile : fragment.collectCroppedPieces()) {
            assertTrue(grey(centre(tile)));
        }
        // The cell panel starts from the plain picture; the tapped cell alone gets the grey filter.
        tab(R.id.grid_filter);
        // The tap at (100, 100) is expected to select cell 0. Only that cell turns grey, while
        // cell 3 keeps the red of the left half and cell 2 the blue of the right half at their
        // centres.
        tap(overlay, 100, 100);
        pick(R.id.grid_filter_list, 12);
        List<Bitmap> tiles = fragment.collectCroppedPieces();
        assertTrue(grey(centre(tiles.get(0))));
        assertEquals(RED, centre(tiles.get(3)));
        assertEquals(BLUE, centre(tiles.get(2)));
    }

    @Test
    public void textLandsInItsCell() throws Exception {
        tab(R.id.text);
        // Selects the cell at the overlay's middle, which the tile check below expects to be cell
        // 4.
        tap(overlay, 360, 360);
        tab(R.id.add_text);
        // The add_text tab shows a TextDialog as a child fragment under this tag.
        View dialog = ((TextDialog) fragment.getChildFragmentManager().findFragmentByTag("TextFragmentDialog")).getView();
        EditText edit = dialog.findViewById(R.id.edittxt);
        edit.setText("Hi");
        ((RecyclerView) dialog.findViewById(R.id.color_list)).getChildAt(2).performClick();
        // The third colour in the list, clicked above, must have moved the text off black.
        assertFalse(edit.getCurrentTextColor() == Color.BLACK);
        dialog.findViewById(R.id.iv_more_color).performClick();
        TestDevice.idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView swatches = find((ViewGroup) picker.getWindow().getDecorView());
        // The swatch side is the padded width split into 12 columns. The tap lands in the middle
        // of the swatch in column 4, row 1, which the test expects to be Color.GREEN.
        int cell = (swatches.getWidth() - swatches.getPaddingLeft() - swatches.getPaddingRight()) / 12;
        tap(swatches, swatches.getPaddingLeft() + 4.5f * cell, swatches.getPaddingTop() + 1.5f * cell);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.idle();
        assertEquals(Color.GREEN, edit.getCurrentTextColor());
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(30);
        dialog.findViewById(R.id.align_horizontal_center).performClick();
        dialog.findViewById(R.id.align_bottom).performClick();
        // btn_pos confirms the text, with the centre and bottom alignment just chosen, onto the
        // selected cell.
        dialog.findViewById(R.id.btn_pos).performClick();
        TestDevice.idle();
        TestDevice.screenshot(root.getRootView(), "nine_cut");

        List<Bitmap> tiles = fragment.collectCroppedPieces();
        for (int i = 0; i < tiles.size(); i++) {
            Bitmap tile = tiles.get(i);
            int top = 0, bottom = 0;
            for (int y = 0; y < tile.getHeight(); y++) {
                for (int x = 0; x < tile.getWidth(); x++) {
                    // Red and blue have green 0, so any pixel with green above 200 comes from the
                    // green text; each is counted by the half of the tile it lies in.
                    if (Color.green(tile.getPixel(x, y)) > 200) {
                        if (y < tile.getHeight() / 2) top++; else bottom++;
                    }
                }
            }
            assertEquals(0, top);
            // No tile may have text in its top half, and only cell 4 may have any in its bottom
            // half, as bottom alignment puts it there.
            assertEquals(i == 4, bottom > 0);
        }
        // Opened again on that cell, the dialog keeps its alignments.
        tab(R.id.add_text);
        dialog = ((TextDialog) fragment.getChildFragmentManager().findFragmentByTag("TextFragmentDialog")).getView();
        assertEquals("Hi", ((EditText) dialog.findViewById(R.id.edittxt)).getText().toString());
        assertTrue(dialog.findViewById(R.id.align_horizontal_center).isSelected());
        assertTrue(dialog.findViewById(R.id.align_bottom).isSelected());
    }

    private static ColorPickerView find(ViewGroup group) {
        // Depth-first: searches each child's subtree before the next sibling, returning the first
        // ColorPickerView met, or null if the tree has none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ColorPickerView) return (ColorPickerView) child;
            ColorPickerView found = child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void shapeAndPasterOverlayThePicture() {
        tab(R.id.shape);
        // Pixel (5, 5) of tile 0 lies in the red top-left of the photo. Shape 5 must cover it, and
        // shape 0 must leave it red again.
        pick(R.id.thumbnails, 5);
        assertFalse(RED == fragment.collectCroppedPieces().get(0).getPixel(5, 5));
        pick(R.id.thumbnails, 0);
        assertEquals(RED, fragment.collectCroppedPieces().get(0).getPixel(5, 5));
        tab(R.id.paster);
        // Paster 2 likewise covers that pixel, and paster 0 clears it.
        pick(R.id.thumbnails, 2);
        assertFalse(RED == fragment.collectCroppedPieces().get(0).getPixel(5, 5));
        pick(R.id.thumbnails, 0);
        assertEquals(RED, fragment.collectCroppedPieces().get(0).getPixel(5, 5));
    }
}
