/*
 * Shows a splash screen by loading a minimal FacebookNativeAd with the splash layout into the
 * given container, then runs a skip countdown once the ad appears. The inner ad's callbacks become
 * SplashAd events: a load is reported as onAdShown, while close and failure are passed on. Media
 * playback stops the countdown and reports a tap. The countdown runs for timeoutMillis and closes
 * the splash when it ends, and the skip view closes it at once.
 */
package com.lordavia.ad.facebook;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.NativeAdCallbacks;
import com.lordavia.ad.base.SplashAd;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class FacebookSplashAd extends SplashAd {

    private String skipLabel;

    public FacebookSplashAd(String adId) {
        super(adId);
    }

    private CountDownTimer countDownTimer;

    /**
     * Weak references keep this object from holding the container and counter views alive.
     */
    private WeakReference<ViewGroup> containerRef;
    private WeakReference<TextView> counterRef;


    @Override
    public void show(Activity activity, ViewGroup container) {
        skipLabel = activity.getString(R.string._skip);
        containerRef = new WeakReference<>(container);
        try {
            FacebookNativeAd nativeAd = new FacebookNativeAd(activity, unitId);
            // The splash layout id is passed through setAdCount, and the minimal flag limits the
            // click targets to call to action, icon and title when the view is bound.
            nativeAd.setAdCount(R.layout.layout_facebook_native_splash);
            nativeAd.setStyle(getStyle());
            nativeAd.setMinimal(true);
            nativeAd.setListener(new NativeAdCallbacks.Callback() {
                @Override
                public void onAdClosed(String reason) {
                    if (getListener() != null) {
                        getListener().onAdClosed();
                    }
                }

                @Override
                public void onAdLoaded() {
                    // ready is set before onAdShown so a listener that checks it already sees
                    // true.
                    ready = true;
                    if (getListener() != null) {
                        getListener().onAdShown();
                    }
                    // The countdown starts only once the ad is shown, so timeoutMillis measures
                    // display time, not load time.
                    startSkipCountdown();
                }

                @Override
                public void onAdFailed(int errorCode, String msg) {
                    if (getListener() != null) {
                        getListener().onAdFailed(msg);
                    }
                }
            });
            nativeAd.setViewCallback(new NativeAd.ViewCallback() {
                @Override
                public void onEvent() {
                    // Playback start stops the countdown so that onFinish does not close the
                    // splash while media plays.
                    stopCountdown();
                    if (getListener() != null)
                        getListener().onAdTapped();
                }
            });
            // Any exception from building or loading the ad is reported as onAdFailed with its
            // message.
            nativeAd.setContainer(container);
        } catch (Exception e) {
            Log.e("SplashAd", String.valueOf(e));
            if (getListener() != null) {
                getListener().onAdFailed(e.getMessage());
            }
        }
    }

    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulling the timer lets a later startSkipCountdown create a fresh one, and the
            // counter view is hidden since it no longer counts.
            countDownTimer = null;
            if (counterRef != null && counterRef.get() != null)
                counterRef.get().setVisibility(View.GONE);
        }
    }

    private void startSkipCountdown() {
        if (containerRef != null && containerRef.get() != null) {
            View skip = containerRef.get().findViewById(R.id.view_skip);
            // The countdown runs only when the container holds a TextView with id view_skip, and
            // without one no timer is started.
            if (skip != null && skip instanceof TextView) {
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getListener() != null) {
                            getListener().onAdClosed();
                        }
                    }
                });
                View counterView = containerRef.get().findViewById(R.id.view_counter);
                if (counterView != null && counterView instanceof TextView) {
                    counterRef = new WeakReference<TextView>((TextView) counterView);
                }
                if (counterRef != null && counterRef.get() != null)
                    counterRef.get().setVisibility(View.VISIBLE);
                if (countDownTimer == null) {
                    countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
                        @Override
                        public void onTick(long l) {
                            if (counterRef != null && counterRef.get() != null) {
                                // Integer division truncates, so 4300 ms left shows as 4s.
                                counterRef.get().setText(String.format(Locale.US, "%ds", l / 1000));
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (getListener() != null) {
                                getListener().onAdClosed();
                            }
                        }
                    };
                }
                // Calling start() on an existing timer restarts it from the full timeoutMillis.
                countDownTimer.start();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Cancelling the timer prevents an onAdClosed from arriving after release.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
