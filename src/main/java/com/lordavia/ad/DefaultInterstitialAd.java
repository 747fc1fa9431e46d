package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.base.InterstitialAd;

/**
 * No-op interstitial used as a fallback; show does nothing.
 */
public class DefaultInterstitialAd extends InterstitialAd {

    public DefaultInterstitialAd(Activity activity, String placementId) {
        super(activity, placementId);
    }

    /**
     * This does nothing, so callers can show whatever interstitial they got without checking its
     * type.
     */
    @Override
    public void show() {

    }
}
