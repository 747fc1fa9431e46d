/*
 * Splash fallback that never displays: show does nothing and isReady reports false, so callers
 * that check readiness skip it.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.base.SplashAd;

public class DefaultNativeAdView extends SplashAd {

    public DefaultNativeAdView(String placementId) {
        super(placementId);
    }

    @Override
    public void show(Activity context, ViewGroup target) {

    }

    @Override
    public boolean isReady() {
        return false;
    }
}
