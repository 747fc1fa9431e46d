/*
 * Base activity that, on each start, asks AdManager to show an ad unless the app just came back or
 * a result arrived, and that schedules a delayed rate prompt when the app flags say one is
 * pending. The shared flags live in AdBaseApplication, so all subclasses see one visibility state
 * and one pending state. Each instance owns only its result flag and its delayed runnable on the
 * main-thread handler. Nothing here runs unless the application object is an AdBaseApplication.
 */
package com.lordavia.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.lordavia.ad.AdManager;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.rate.RateDialogFragment;

import java.lang.ref.WeakReference;

/**
 * 广告显示基类，每个需要显示广告的Activity都需要从该类继承，否则不能正常地在页面间切换时显示广告
 *
 */

public abstract class AdBaseActivity extends AppCompatActivity {
    /**
     * Set by any onActivityResult and consumed by the next onStart, which then skips the ad and
     * resets the application flags.
     */
    private boolean resultReceived = false;
    /**
     * Main looper, so the delayed popup runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private DelayedPopupRunnable delayedPopupRunnable;

    private void logMessage(String message) {
    }
    private void showRateOrAd() {
        // Make sure activity visible to show alert dialog.
        if (!((AdBaseApplication) getApplication()).isActivityVisible()) {
            logMessage("show RateDialog or show interstitial Ad canceled because activity stopped ");
            return;
        }
        showRateDialog();
    }

    protected void showRateDialog() {
        RateDialogFragment.show(new WeakReference<Context>(this));
    }

    /**
     * The default null is passed to showIfDue; subclasses return a layout to hold the ad.
     */
    protected RelativeLayout getAdContainer(){
        return null;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultReceived = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getApplication() instanceof AdBaseApplication) {
            AdBaseApplication application = (AdBaseApplication) getApplication();
            application.setActivityVisible();
            boolean delayedPopupPending = application.isDelayedPopupPending();
            // adShown was set by the lifecycle tracker during super.onStart when this start
            // brought the app back from the background.
            if (resultReceived || application.isAdShown()) {
                // Skip ad if a result was received or the app came back from the background
            } else {
                AdManager.getInstance().showIfDue(this, getAdContainer());
            }
            // Cleared on every start, so the next switch between activities is judged afresh.
            application.clearAdShown();

            if (resultReceived) {
                application.resetAdFlags();
            } else if (delayedPopupPending) {
                logMessage("planB try to delay popup rate or ad ");

                // Only one popup is kept pending per activity: any earlier one is cancelled before
                // the new 1500 ms post.
                if (delayedPopupRunnable != null) {
                    handler.removeCallbacks(delayedPopupRunnable);
                }
                delayedPopupRunnable= new DelayedPopupRunnable();
                handler.postDelayed(delayedPopupRunnable, 1500);
            }
            resultReceived = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getApplication() instanceof AdBaseApplication) {
            AdBaseApplication application = (AdBaseApplication) getApplication();
            // The flag is app-wide. When this activity is covered by one it started, that
            // activity's onStart has already set it, so this branch also runs on switches inside
            // the app, clearing visibility and arming the popup.
            if (application.isActivityVisible()) {
                logMessage("planB last topMostActivityStopped try to reset delay runnable");
                application.setDelayedPopupPending();

                if (delayedPopupRunnable != null) {
                    handler.removeCallbacks(delayedPopupRunnable);
                    delayedPopupRunnable = null;
                }
            }
        }
    }

    private final class DelayedPopupRunnable implements Runnable {

        @Override
        public void run() {
            if (getApplication() != null && getApplication() instanceof AdBaseApplication) {
                showRateOrAd();
            }
        }
    };
}
