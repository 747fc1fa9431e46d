package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.base.NativeAd;

/**
 * No-op native ad used as a fallback; it only keeps its container and shows nothing there.
 */
public class DefaultNativeAdImpl extends NativeAd {

    /**
     * AdManager returns this for an unknown provider or an empty placement id.
     */
    public DefaultNativeAdImpl(Activity activity, String placementId) {
        super(activity, placementId);
    }
}
