package com.lordavia.core.ui.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.ads.NativeAd;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.DefaultProviderResolver;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.R;
import com.lordavia.core.channel.ChannelManager;
import com.lordavia.core.rate.RateDialogFragment;
import com.lordavia.core.util.DialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdBaseApplication.class)
public class ExitDialogFragmentTest {
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // as MyApp joins the library: Google Play free channel, AdMob then Facebook
        ChannelManager.init("google_play_free", "admob,facebook");
        AdManager manager = AdManager.getInstance();
        manager.setProviderResolver(new DefaultProviderResolver());
        manager.setDefaultProvider("admob");
        manager.setEnabled(ChannelManager.getInstance().isFree());
        manager.initAdapters(activity(), "admob,facebook");
    }

    private FragmentActivity activity() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        return activity = controller.get();
    }

    private View showExitSheet(String adId) {
        DialogHelper.showExitDialog(activity, adId);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment").getView();
    }

    private boolean sheetShown() {
        return activity.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment") != null;
    }

    private Uri nextStartedUri() {
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void beforeRatingTheSheetOffersToRate() {
        View sheet = showExitSheet(null);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        sheet.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RateDialogFragment.isRateEnabled(activity));
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()), nextStartedUri());
        assertFalse(sheetShown());
        assertFalse(activity.isFinishing());

        activity();
        showExitSheet(null);
        // the record outlives the activity, so this sheet already is the plain exit one
        assertEquals(View.GONE, activity.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment")
                .getView().findViewById(R.id.rate_prompt_layout).getVisibility());
    }

    @Test
    public void beforeRatingCancelLeavesTheApp() {
        showExitSheet(null).findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterRatingTheSheetConfirmsExitAndShowsTheExitAd() {
        RateDialogFragment.rateThisApp(activity);
        NativeAd.fillNext("Title", "Sponsored", "Liked by friends", "Body", "Install");
        View sheet = showExitSheet(AdManager.getInstance().getConfig("facebook").getExtra("native_exit"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        assertEquals(1, ((ViewGroup) sheet.findViewById(R.id.ad_container)).getChildCount());
        assertEquals(activity.getString(R.string.sure_exit_app), ((Button) sheet.findViewById(R.id.btn_sure)).getText());
        sheet.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheetShown());
        assertFalse(activity.isFinishing());

        showExitSheet("").findViewById(R.id.btn_sure).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogShowsOnALiveActivityUntilRated() {
        DialogHelper.showRateDialog(new WeakReference<Context>(activity));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RateDialogFragment");
        ((AlertDialog) rate.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RateDialogFragment.isRateEnabled(activity));
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()), nextStartedUri());

        DialogHelper.showRateDialog(new WeakReference<Context>(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));
    }

    @Test
    public void rateDialogSkipsAFinishingOrGoneActivity() {
        activity.finish();
        DialogHelper.showRateDialog(new WeakReference<Context>(activity));
        DialogHelper.showRateDialog(new WeakReference<Context>(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RateDialogFragment"));
    }
}
