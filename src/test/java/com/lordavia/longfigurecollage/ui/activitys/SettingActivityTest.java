/*
 * Checks that the settings screen and the more-menu dialog open the same two store pages, then
 * that back finishes the screen. One page is the app's details page, found by package name; the
 * other is a search for the publisher string.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import android.net.Uri;
import android.support.v4.app.DialogFragment;

import com.lordavia.longfigurecollage.R;
import com.lordavia.longfigurecollage.TestDevice;
import com.lordavia.longfigurecollage.ui.dialogs.MoreMenuDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** The settings screen and the editors' more menu both rate the app and search the maker's apps. */
    @Test
    public void settingsAndTheMoreMenuOfferRateAndMoreApps() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] entries = {R.id.rate, R.id.more_apps};
        // pages[i] is the Uri expected for entries[i]: rate opens the details page with this
        // package's id, and more_apps opens a search on the more_apps_publisher string.
        Uri[] pages = {Uri.parse("https://play.google.com/store/apps/details?id=" + settings.getPackageName()),
                Uri.parse("http://play.google.com/store/search?q=pub:" + settings.getString(R.string.more_apps_publisher))};
        for (int i = 0; i < entries.length; i++) {
            settings.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so the menu check below sees
            // only the intent the menu starts.
            assertEquals(pages[i], shadowOf(settings).getNextStartedActivity().getData());

            // A fresh menu on each pass. The first idle commits the show so getView is set; the
            // second lets the dismissal commit, so the tag lookup returns null.
            DialogFragment menu = new MoreMenuDialogFragment();
            menu.show(settings.getSupportFragmentManager(), "MoreMenuFragmentDialog");
            TestDevice.idle();
            menu.getView().findViewById(entries[i]).performClick();
            TestDevice.idle();
            assertEquals(pages[i], shadowOf(settings).getNextStartedActivity().getData());
            assertNull(settings.getSupportFragmentManager().findFragmentByTag("MoreMenuFragmentDialog"));
        }
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
    }
}
