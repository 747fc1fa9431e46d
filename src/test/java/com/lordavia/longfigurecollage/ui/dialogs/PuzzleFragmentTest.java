/*
 * Drives the collage editor end to end under Robolectric with native graphics on a 360x640 dp
 * xhdpi screen: each test builds the editor from generated solid-colour photos, then acts on its
 * PuzzleView through synthetic touches, button clicks and clicks in the thumbnail list. Pixel
 * checks draw the view into an ARGB bitmap and compare colours channel by channel within a
 * tolerance, so edge blending and filtering do not break them. The shared fields editor and view
 * are set by open, so open must run before any helper that reads pieces; the rebuild test builds
 * the activity itself and sets only editor. Outcomes are read back from the saved GridRecord, the
 * gallery, the fragment's piece bitmaps and the latest toast.
 */
package com.lordavia.longfigurecollage.ui.dialogs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.TestDevice;
import com.lordavia.longfigurecollage.database.GridDao;
import com.lordavia.longfigurecollage.model.GridRecord;
import com.lordavia.longfigurecollage.ui.activitys.GridMakeActivity;
import com.lordavia.longfigurecollage.ui.activitys.MainActivity;
import com.lordavia.longfigurecollage.ui.adapter.ThumbnailAdapter;
import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.xiaopo.flying.puzzle.PuzzleView;
import com.xiaopo.flying.puzzle.Area;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PuzzleFragmentTest {
    /**
     * Opaque ARGB values that the tests paint into photos and later look for again through near.
     */
    private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, YELLOW = 0xffffff00;

    /**
     * Set by open, or directly by a test that builds the activity; view stays null until open
     * runs, and every piece helper reads it.
     */
    private GridMakeActivity editor;
    private PuzzleView view;

    /** Home "cut nine", the picker answered with the photos, then the editor with their pieces. */
    private void open(String... photos) throws Exception {
        // setup takes the home activity through create, start and resume so that its views can be
        // clicked.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.tv_cut_nine).performClick();
        TestDevice.pick(home, photos);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Operation 1 is what the cut-nine flow puts on the editor intent; the rebuild test sets
        // the same extra by hand.
        assertEquals(1, intent.getIntExtra("intent_operation", 0));
        editor = Robolectric.buildActivity(GridMakeActivity.class, intent).setup().get();
        view = editor.findViewById(R.id.puzzleview);
        // The wait ends once nine pieces exist, the layout every later index assumes; with two
        // photos, cells 2 to 8 are placeholders.
        TestDevice.until(new Callable<Boolean>() {
            public Boolean call() {
                return view.getPieces().size() == 9;
            }
        });
    }

    /**
     * left and right colour the photo's two sides: a horizontal flip of photo(RED, BLUE) shows
     * blue at the cell's left, as the edit-panel test checks.
     */
    private static String photo(String name, int left, int right) throws Exception {
        return TestDevice.putPhoto(name, 200, 200, left, right);
    }

    private PuzzlePiece piece(int index) {
        return view.getPieces().get(index);
    }

    private void touch(int action, Area area, float dx) {
        long now = SystemClock.uptimeMillis();
        // One pointer at the area's centre moved dx to the right, with down and event time both
        // now and no meta state; dispatchTouchEvent lets the view's own handling decide between
        // select, drag and swap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, area.centerX() + dx, area.centerY(), 0));
    }

    /**
     * A down and an up at the same point with no move between is what selects a piece or, on a
     * placeholder, opens the picker.
     */
    private void tap(int index) {
        touch(MotionEvent.ACTION_DOWN, piece(index).getArea(), 0);
        touch(MotionEvent.ACTION_UP, piece(index).getArea(), 0);
        TestDevice.idle();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        TestDevice.idle();
    }

    /** Clicks item position of the edit panel's thumbnail list. */
    private void thumb(final int position) throws Exception {
        // findViewHolderForAdapterPosition gives null for positions not laid out, so the list is
        // scrolled and checked until a holder exists; only then can its img child be clicked.
        final RecyclerView list = editor.findViewById(R.id.thumbnails);
        TestDevice.until(new Callable<Boolean>() {
            public Boolean call() {
                list.scrollToPosition(position);
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img).performClick();
        TestDevice.idle();
    }

    /**
     * Opens the grid panel and picks a layout by thumbnail position; here position 1 yields four
     * cells and position 2 yields one.
     */
    private void grid(int position) throws Exception {
        click(R.id.btn_grid);
        thumb(position);
    }

    private Bitmap drawn() {
        // Draws the view anew into a bitmap of its own size on each call, so every read reflects
        // the current state.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour the puzzle view shows at the given fraction of a cell. */
    private int shown(int index, float fx, float fy) {
        Area area = piece(index).getArea();
        // Example: an area with left 10 and width 100 at fx .5 reads x = 60; fx 0 reads the cell
        // edge, where the tests look for the border or selection colour.
        return drawn().getPixel((int) (area.left() + area.width() * fx), (int) (area.top() + area.height() * fy));
    }

    /** Whether anything but colour shows in the rectangle. */
    private static boolean marked(Bitmap bitmap, int colour, float left, float top, float right, float bottom) {
        // Samples every second pixel both ways, from left and top rounded down up to but not
        // including right and bottom; a single off-colour sample returns true, and an empty
        // rectangle returns false.
        boolean marked = false;
        for (int x = (int) left; x < right; x += 2) {
            for (int y = (int) top; y < bottom; y += 2) {
                marked |= !near(colour, bitmap.getPixel(x, y));
            }
        }
        return marked;
    }

    private static boolean near(int expected, int actual) {
        // Alpha is ignored and each channel may differ by at most 11: a red of 245 against 255
        // passes, 243 fails.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    private static int at(Bitmap bitmap, float fx, float fy) {
        // Fractions are truncated to pixels; they must stay below 1, since a fraction of 1 reads
        // one past the last row or column and getPixel throws.
        return bitmap.getPixel((int) (bitmap.getWidth() * fx), (int) (bitmap.getHeight() * fy));
    }

    /** The whole job: four photos in a 2x2 grid, one selected (target/puzzle.png), saved as four tiles. */
    @Test
    public void assemblesPhotosIntoGridAndSavesTiles() throws Exception {
        TestDevice.mountStorage();
        TestDevice.newProcess();
        open(photo("a", RED, RED), photo("b", GREEN, GREEN), photo("c", BLUE, BLUE), photo("d", YELLOW, YELLOW));
        // Grid thumbnail 1 is the 2x2 layout, as both the piece count and the saved row and column
        // of 2 confirm.
        grid(1);
        assertEquals(4, view.getPieces().size());
        // Selecting piece 0 gives its edge the primary colour, while the unselected piece 3 keeps
        // an exactly white edge.
        tap(0);
        assertTrue(near(RED, shown(0, .5f, .5f)) && near(YELLOW, shown(3, .5f, .5f)));
        assertEquals(Color.WHITE, shown(3, 0f, .5f));
        assertEquals(editor.getResources().getColor(R.color.colorPrimary), shown(0, 0f, .5f));
        TestDevice.screenshot(editor.getWindow().getDecorView(), "puzzle");

        click(R.id.iv_finish);
        // Saving finishes asynchronously; the record is read only once the result fragment is
        // visible.
        TestDevice.until(new Callable<Boolean>() {
            public Boolean call() {
                return editor.resultFragment != null && editor.resultFragment.isVisible();
            }
        });
        List<GridRecord> records = GridDao.getInstance(editor).findAll();
        // The last record in findAll's list is taken as the one this run saved.
        GridRecord record = records.get(records.size() - 1);
        assertEquals(2, record.getRow());
        assertEquals(2, record.getColumn());
        assertEquals(4, record.getPaths().size());
        // The gallery receives one entry per tile.
        assertEquals(4, TestDevice.gallery().size());
        int[] colours = {RED, GREEN, BLUE, YELLOW};
        for (int i = 0; i < 4; i++) {
            Bitmap tile = BitmapFactory.decodeFile(record.getPaths().get(i));
            assertEquals(200, tile.getWidth());
            assertEquals(200, tile.getHeight());
            // Each tile keeps the photo's 200x200 size and its photo colour near the corner; only
            // the last tile's bottom-right quarter, 100 to 200 both ways, carries a watermark.
            assertTrue(near(colours[i], at(tile, .1f, .1f)));
            assertEquals("watermark on tile " + i, i == 3, marked(tile, colours[i], 100, 100, 200, 200));
        }
    }

    /** The system rebuilding the editor, as on a rotation, also rebuilds its puzzle. */
    @Test
    public void rebuiltEditorRebuildsThePuzzle() throws Exception {
        TestDevice.mountStorage();
        // Carries what the home flow would send: operation 1 and the photo paths under image_list.
        Intent intent = new Intent().putExtra("intent_operation", 1)
                .putStringArrayListExtra("image_list", new ArrayList<>(Arrays.asList(photo("a", RED, RED))));
        // recreate destroys the activity and builds it again from saved state, as a rotation does;
        // get returns the new instance.
        editor = Robolectric.buildActivity(GridMakeActivity.class, intent).setup().recreate().get();
        TestDevice.idle();
        assertNotNull(editor.findViewById(R.id.puzzleview));
    }

    /** Missing photos are "add picture" cells: finishing is refused; a tap picks a photo into the cell. */
    @Test
    public void placeholdersRefuseFinishAndFillThroughThePicker() throws Exception {
        TestDevice.mountStorage();
        // Photo c is created now but delivered only later, through the picker.
        String c = photo("c", BLUE, BLUE);
        open(photo("a", RED, RED), photo("b", GREEN, GREEN));
        assertFalse(piece(1).isPlaceholder());
        for (int i = 2; i < 9; i++) {
            assertTrue(piece(i).isPlaceholder());
        }
        // With placeholders left, finishing only shows msg_not_finish and creates no result
        // fragment.
        click(R.id.iv_finish);
        assertEquals(editor.getString(R.string.msg_not_finish), ShadowToast.getTextOfLatestToast());
        assertNull(editor.resultFragment);

        tap(4);
        // Tapping a placeholder starts an activity for result with request code 103; pick answers
        // it with photo c.
        assertEquals(103, shadowOf(editor).peekNextStartedActivityForResult().requestCode);
        TestDevice.pick(editor, c);
        TestDevice.until(new Callable<Boolean>() {
            public Boolean call() {
                return !piece(4).isPlaceholder();
            }
        });
        assertEquals(c, piece(4).getPath());
        assertTrue(near(BLUE, shown(4, .5f, .5f)));
        // After the grid switch cell 4 still holds c, so pieces carry over to the new layout by
        // index.
        grid(0);
        assertEquals(c, piece(4).getPath());
    }

    /** A drag swaps two pieces; grid switches rebuild from the fragment's list and keep pieces and texts. */
    @Test
    public void dragSwapsPiecesAndGridSwitchKeepsPiecesAndTexts() throws Exception {
        TestDevice.mountStorage();
        String a = photo("a", RED, RED), b = photo("b", GREEN, GREEN);
        open(a, b);
        // Every event is offset from piece 0's centre: first half a cell width, then the full
        // distance to piece 1's centre, where the pointer is released; with side-by-side cells 100
        // px wide, dx is 50 and then 100.
        Area from = piece(0).getArea(), to = piece(1).getArea();
        touch(MotionEvent.ACTION_DOWN, from, 0);
        touch(MotionEvent.ACTION_MOVE, from, from.width() / 2);
        touch(MotionEvent.ACTION_MOVE, from, to.centerX() - from.centerX());
        touch(MotionEvent.ACTION_UP, from, to.centerX() - from.centerX());
        // The drop swaps the two photos: cell 0 now holds b and cell 1 holds a.
        assertEquals(b, piece(0).getPath());
        assertEquals(a, piece(1).getPath());

        tap(0);
        click(R.id.btn_text);
        // The dialog lives in the cut-nine fragment's child fragment manager under the tag
        // TextFragmentDialog, not in the activity's manager.
        TextDialog dialog = (TextDialog) editor.cutNineFragment.getChildFragmentManager().findFragmentByTag("TextFragmentDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.edittxt)).setText("Hello");
        // btn_pos confirms the text, which attaches to the selected piece 0, now photo b in green.
        dialog.getDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals("Hello", piece(0).getTextPiece().getText());
        Area cell = piece(0).getArea();
        // Insets of 4 px skip the cell borders: text must leave non-green pixels in the top
        // quarter of cell 0, while the top 40 px of cell 1 stay red.
        assertTrue(marked(drawn(), GREEN, cell.left() + 4, cell.top() + 4, cell.right() - 4, cell.top() + cell.height() / 4));
        assertFalse(marked(drawn(), RED, piece(1).getArea().left() + 4, piece(1).getArea().top() + 4, piece(1).getArea().right() - 4, piece(1).getArea().top() + 40));

        // Both the four-cell and the one-cell layouts keep b in cell 0, and the text survives the
        // switch to four cells.
        grid(1);
        assertEquals(4, view.getPieces().size());
        assertEquals(b, piece(0).getPath());
        assertEquals(a, piece(1).getPath());
        assertEquals("Hello", piece(0).getTextPiece().getText());
        grid(2);
        assertEquals(1, view.getPieces().size());
        assertEquals(b, piece(0).getPath());
    }

    /** Each edit button acts on the selected piece, and what is saved is what is shown. */
    @Test
    public void editPanelTransformsTheSelectedPiece() throws Exception {
        TestDevice.mountStorage();
        open(photo("a", RED, BLUE));
        // With nothing selected, an edit button only raises toast_option_msg; resetting the toasts
        // lets the later null check see only new ones.
        click(R.id.btn_rotate);
        assertEquals(editor.getString(R.string.toast_option_msg), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Grid 2 has a single cell, so piece 0 fills the view.
        grid(2);
        tap(0);

        click(R.id.btn_flip_horizontal);
        // Trace: the flip puts blue left and red right, rotating turns left into top (blue top,
        // red bottom), and the vertical flip gives red top and blue bottom.
        assertTrue(near(BLUE, shown(0, .1f, .5f)) && near(RED, shown(0, .9f, .5f)));
        click(R.id.btn_rotate);
        assertTrue(near(BLUE, shown(0, .5f, .1f)) && near(RED, shown(0, .5f, .9f)));
        click(R.id.btn_flip_vertical);
        assertTrue(near(RED, shown(0, .5f, .1f)) && near(BLUE, shown(0, .5f, .9f)));
        // The saved piece bitmap has the same orientation as the screen.
        Bitmap tile = editor.cutNineFragment.getPieceBitmaps().get(0);
        assertTrue(near(RED, at(tile, .5f, .1f)) && near(BLUE, at(tile, .5f, .7f)));

        // One big step multiplies the scale by 1.2 and two small steps bring it back to the start
        // within 0.001: from 1.0 it goes to 1.2, then back to 1.0.
        float scale = piece(0).getScale();
        click(R.id.btn_scale_big);
        assertEquals(scale * 1.2f, piece(0).getScale(), 1e-3);
        click(R.id.btn_scale_small);
        click(R.id.btn_scale_small);
        assertEquals(scale, piece(0).getScale(), 1e-3);
        // No toast since the reset means every button found a selected piece.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Reset makes the cell a placeholder again, after which edit buttons only toast, as with
        // no selection.
        click(R.id.btn_reset);
        assertTrue(piece(0).isPlaceholder());
        click(R.id.btn_flip_horizontal);
        assertEquals(editor.getString(R.string.toast_option_msg), ShadowToast.getTextOfLatestToast());
    }

    /** A filter choice recolours the selected piece and comes back when that piece is selected again. */
    @Test
    public void filterIndexIsRememberedPerPiece() throws Exception {
        TestDevice.mountStorage();
        open(photo("a", RED, RED), photo("b", GREEN, GREEN));
        // Kept so the list's selected position can be read after each tap.
        final ThumbnailAdapter adapter = (ThumbnailAdapter) ((RecyclerView) editor.findViewById(R.id.thumbnails)).getAdapter();
        tap(0);
        click(R.id.btn_filter);
        // Filter 12 turns cell 0's red into a colour with equal red and green, which the wait
        // checks; cell 1 stays green.
        thumb(12);
        TestDevice.until(new Callable<Boolean>() {
            public Boolean call() {
                int c = shown(0, .5f, .5f);
                return Color.red(c) == Color.green(c);
            }
        });
        assertTrue(near(GREEN, shown(1, .5f, .5f)));
        // Selecting the unfiltered piece 1 moves the selection to 0, and reselecting piece 0
        // brings back 12, so the filter index is stored per piece.
        tap(1);
        TestDevice.until(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getSelectedPosition() == 0;
            }
        });
        tap(0);
        TestDevice.until(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getSelectedPosition() == 12;
            }
        });
    }

    /** Shape and sticker exclude each other; the chosen overlay is cut into tiles, tile i on piece i, as previewed. */
    @Test
    public void overlayTilesFollowPieceIndex() throws Exception {
        TestDevice.mountStorage();
        // All four photos are blue, so any pixel in a tile that is not blue comes from an overlay.
        open(photo("a", BLUE, BLUE), photo("b", BLUE, BLUE), photo("c", BLUE, BLUE), photo("d", BLUE, BLUE));
        grid(1);
        View preview = editor.findViewById(R.id.cut_shape);
        click(R.id.btn_shape);
        thumb(12); // cut_heart: a green frame around a transparent heart
        assertNotEquals(null, preview.getBackground());
        click(R.id.paster);
        thumb(1); // template0: a red frame
        // A red frame at tile 0's corner shows the sticker in the saved tile.
        int frame = at(editor.cutNineFragment.getPieceBitmaps().get(0), .01f, .01f);
        assertTrue(Color.red(frame) > Color.green(frame) + 50);
        thumb(0);
        // After sticker 0 the shape preview is transparent and tile 0's corner is plain blue
        // again, so neither overlay remains.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) preview.getBackground()).getColor());
        assertTrue(near(BLUE, at(editor.cutNineFragment.getPieceBitmaps().get(0), .01f, .01f)));

        click(R.id.btn_shape);
        thumb(12);
        List<Bitmap> tiles = editor.cutNineFragment.getPieceBitmaps();
        // The heart's frame shows green at tile 0's outer corner, while its transparent middle
        // leaves blue where the tiles meet: tile 0's bottom-right, tile 3's top-left and tile 1's
        // bottom-left, with frame at the outer corners of tiles 3 and 1.
        frame = at(tiles.get(0), .05f, .05f);
        assertTrue(Color.green(frame) > Color.red(frame) + 50);
        assertTrue(near(BLUE, at(tiles.get(0), .9f, .9f)));
        assertTrue(near(BLUE, at(tiles.get(3), .1f, .1f)));
        assertFalse(near(BLUE, at(tiles.get(3), .95f, .95f)));
        assertFalse(near(BLUE, at(tiles.get(1), .95f, .05f)));
        assertTrue(near(BLUE, at(tiles.get(1), .1f, .9f)));

        // The preview covers exactly the cells' square, so a cell's corner shows what its tile saves.
        Area first = piece(0).getArea(), last = piece(3).getArea();
        // Preview bounds are in the parent's coordinates, so the view's left and top are added to
        // the cell coordinates, and one pixel of difference is allowed.
        assertEquals(view.getLeft() + first.left(), preview.getLeft(), 1);
        assertEquals(view.getTop() + first.top(), preview.getTop(), 1);
        assertEquals(view.getLeft() + last.right(), preview.getRight(), 1);
        assertEquals(view.getTop() + last.bottom(), preview.getBottom(), 1);
        thumb(5); // cut_circle
        tiles = editor.cutNineFragment.getPieceBitmaps();
        View area = (View) view.getParent();
        Bitmap screen = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(screen));
        // With the circle shape the whole parent is drawn, and the screen pixel at 95% across and
        // 5% down cell 0 must match tile 0's pixel at the same fractions.
        int corner = screen.getPixel((int) (view.getLeft() + first.left() + first.width() * .95f),
                (int) (view.getTop() + first.top() + first.height() * .05f));
        assertTrue(near(at(tiles.get(0), .95f, .05f), corner));
    }
}
