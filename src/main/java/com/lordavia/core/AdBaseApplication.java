/*
 * Counts started activities to tell when the whole app goes to the background and comes back, and
 * holds the ad flags that AdBaseActivity reads and writes in onStart and onStop. When the last
 * started activity stops, the tracker marks an ad as pending. When the next activity starts from
 * zero, a pending mark turns into adShown, which AdBaseActivity.onStart reads to skip its own ad
 * and then clears. The visibility and delayed-popup flags change only through the public methods
 * below.
 */
package com.lordavia.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.lordavia.ad.AdManager;

/**
 * Tracks when the app goes to the background and comes back, so activities
 * can decide when to show ads.
 */
public class AdBaseApplication extends MultiDexApplication {
    /**
     * Kept so that onTerminate unregisters the same instance that onCreate registered.
     */
    private ActivityLifecycleTracker activityCallbacks;
    private boolean adShown = false;
    private boolean adEnabled = true;
    private boolean adSkipped = false;
    /**
     * Set when the started count falls to zero, and cleared on the next start from zero after it
     * has been turned into adShown.
     */
    private boolean pendingAdOnStop = false;
    private boolean activityVisible = false;
    /**
     * Set by setDelayedPopupPending and cleared only by resetAdFlags.
     */
    private boolean delayedPopupPending = false;

    private void markAdShown() {
        this.adShown = true;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void clearAdShown() {
        this.adShown = false;
    }

    public void markPendingAd() {
        this.pendingAdOnStop = true;
    }

    public boolean isPendingAd() {
        return pendingAdOnStop;
    }

    public void clearPendingAd() {
        this.pendingAdOnStop = false;
    }

    public void setActivityVisible() {
        this.activityVisible = true;
    }

    public void setDelayedPopupPending() {
        // Visibility is cleared along with setting the popup flag, so a delayed runnable that
        // checks isActivityVisible gives up until an onStart sets it again.
        this.activityVisible = false;
        this.delayedPopupPending = true;
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    public boolean isDelayedPopupPending() {
        return delayedPopupPending;
    }

    /**
     * Clears the visibility, pending-ad, delayed-popup and skip flags, but leaves adShown as it
     * is.
     */
    public void resetAdFlags() {
        android.util.Log.d("AdBaseApplication", "ad base application reset- skip for some activity");
        this.activityVisible = false;
        this.pendingAdOnStop = false;
        this.delayedPopupPending = false;
        this.adSkipped = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AdManager.getInstance().setAdListener(new AdManager.AdListener() {
        });
        activityCallbacks = new ActivityLifecycleTracker();
        registerActivityLifecycleCallbacks(activityCallbacks);
    }

    @Override
    public void onTerminate() {
        if (activityCallbacks != null) {
            unregisterActivityLifecycleCallbacks(activityCallbacks);
        }
        super.onTerminate();
    }

    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Number of activities between onActivityStarted and onActivityStopped; zero means none of
         * the app's activities is started.
         */
        private int startedCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Start from zero: if the user left with one activity open, the count went from 1 to 0
            // and pending was set. On return this start sees 0, turns the pending mark into
            // adShown and clears it, then counts up to 1.
            if (startedCount == 0) {
                if (isPendingAd()) {
                    markAdShown();
                }
                clearPendingAd();
            }
            startedCount++;
      }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            if (startedCount == 0) {
                markPendingAd();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
