/*
 * Drives the exit sheet and the rating dialog through DialogHelper on a Robolectric
 * FragmentActivity, finding each fragment by its tag after running the main looper. Before the app
 * is rated, cancel on the exit sheet finishes the activity; after rateThisApp it shows a different
 * confirm text and cancel only dismisses the sheet. The rate dialog appears only for a live
 * activity that has not rated yet. Its positive button opens the Play page and stops later
 * requests, so rating state persists across calls within a test.
 */
package com.lordavia.core.ui.dialog;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.lordavia.core.R;
import com.lordavia.core.rate.RateDialogFragment;
import com.lordavia.core.util.DialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogFragmentTest {
    /**
     * A new activity is built before each test, so finishing or rating in one test does not carry
     * into the next.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Fragment transactions are committed on the main looper, so findFragmentByTag returns null
     * until the idle has run them.
     */
    private View showExitSheet(String adId) {
        DialogHelper.showExitDialog(activity, adId);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment").getView();
    }

    @Test
    public void beforeRatingCancelLeavesTheApp() {
        // Before any rating, cancel ends the activity itself.
        showExitSheet(null).findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterRatingCancelOnlyClosesTheSheet() {
        // Rating first changes both the confirm button's text and what cancel does.
        RateDialogFragment.rateThisApp(activity);
        View sheet = showExitSheet("");
        assertEquals(activity.getString(R.string.sure_exit_app), ((Button) sheet.findViewById(R.id.btn_sure)).getText());
        sheet.findViewById(R.id.btn_cancel).performClick();
        // The dismissal is also a posted transaction; without this idle the fragment would still
        // be found.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rateDialogShowsOnALiveActivityUntilRated() {
        // The helper receives the context through a WeakReference, which lets it notice a context
        // that has been cleared.
        DialogHelper.showRateDialog(new WeakReference<Context>(activity));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RateDialogFragment");
        ((AlertDialog) rate.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive click, isRateEnabled reports true and the next started activity is
        // the Play web page for this package.
        assertTrue(RateDialogFragment.isRateEnabled(activity));
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // A second request after rating adds no fragment.
        DialogHelper.showRateDialog(new WeakReference<Context>(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));
    }

    @Test
    public void rateDialogSkipsAFinishingOrGoneActivity() {
        activity.finish();
        // Both a finishing activity and an emptied reference are skipped; the idle runs anything
        // the helper may have posted before the check.
        DialogHelper.showRateDialog(new WeakReference<Context>(activity));
        DialogHelper.showRateDialog(new WeakReference<Context>(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));
    }
}
