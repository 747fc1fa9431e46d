/*
 * Drives the picture preview screen under Robolectric with native graphics, so its pictures decode
 * to real bitmaps. Each test builds the activity from an Intent. The Intent carries either a path
 * list under "image_list" with a start page in "flag_position", or one path under
 * "intent_img_path". The test then checks the page counter, the pager's page count and what the
 * share, delete and back buttons do. Two helpers support this: one reads the "n/total" counter
 * text and the other polls whether the pager's pages have finished loading.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * xhdpi is twice the dp size, so the screen is 720x1280 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PicPreviewActivityTest {

    /**
     * Runs before every test, calling TestDevice's storage helper and then its process helper.
     */
    @Before
    public void device() throws Exception {
        TestDevice.mountStorage();
        TestDevice.newProcess();
    }

    /**
     * Reads the img_name TextView, which shows the one-based current page over the page count, for
     * example "2/3" on page index 1.
     */
    private static String counter(PicPreviewActivity preview) {
        return ((TextView) preview.findViewById(R.id.img_name)).getText().toString();
    }

    /** Glide has put each page's picture in place of the blank_img placeholder, a BitmapDrawable. */
    static boolean loaded(ViewPager pager) {
        // Returns false as soon as any child still shows a BitmapDrawable and true when none does,
        // including a pager with no children yet; every child must be an ImageView or the cast
        // throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageView) pager.getChildAt(i)).getDrawable() instanceof BitmapDrawable) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void swipesSharesAndClosesTheList() throws Exception {
        // The empty path appended after the three tile paths is expected not to become a page,
        // hence the count of 3 below.
        List<String> tiles = GridListActivityTest.tiles(1, 3, 0, 3);
        ArrayList<String> list = new ArrayList<>(tiles);
        list.add("");
        PicPreviewActivity preview = Robolectric.buildActivity(PicPreviewActivity.class,
                new Intent().putStringArrayListExtra("image_list", list).putExtra("flag_position", 1)).setup().get();
        ViewPager pager = preview.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // flag_position 1 opens the second page, shown one-based as "2/3".
        assertEquals("2/3", counter(preview));
        final ViewPager pages = pager;
        TestDevice.until(() -> loaded(pages));
        // A smooth scroll to index 2; idling lets it settle so the counter reads "3/3".
        pager.setCurrentItem(2, true);
        TestDevice.idle();
        assertEquals("3/3", counter(preview));

        preview.findViewById(R.id.share).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND; getNextStartedActivity
        // also removes the intent it returns from the queue.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is the content Uri of the current page's file, index 2, under the provider
        // authority named here.
        assertEquals(FileProvider.getUriForFile(preview, "com.lordavia.ninecutgridsmaker.provider", new File(tiles.get(2))),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete asks first; after its positive button the dialog closes and the test expects the
        // third tile's file still to be on disk.
        preview.findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        ((android.support.v7.app.AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestDevice.idle();
        assertFalse(confirm.isShowing());
        assertTrue(new File(tiles.get(2)).exists());

        preview.findViewById(R.id.back).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void showsTheOnePictureItIsGiven() throws Exception {
        String tile = GridListActivityTest.tiles(1, 1, 0, 1).get(0);
        PicPreviewActivity preview = Robolectric.buildActivity(PicPreviewActivity.class,
                new Intent().putExtra("intent_img_path", tile)).setup().get();
        assertEquals("1/1", counter(preview));
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /** Given an empty list, or no path at all, it opens with no page; share does nothing and back closes it. */
    @Test
    public void opensEmptyAndClosesWithNoPicture() {
        // Runs the same checks for an empty image_list and for an Intent with no extras at all.
        for (Intent intent : new Intent[]{new Intent().putStringArrayListExtra("image_list", new ArrayList<String>()), new Intent()}) {
            PicPreviewActivity preview = Robolectric.buildActivity(PicPreviewActivity.class, intent).setup().get();
            assertEquals(0, ((ViewPager) preview.findViewById(R.id.view_pager)).getAdapter().getCount());
            preview.findViewById(R.id.share).performClick();
            // A null here shows that share started no activity when there is no page.
            assertEquals(null, shadowOf(preview).getNextStartedActivity());
            preview.findViewById(R.id.back).performClick();
            assertTrue(preview.isFinishing());
        }
    }
}
