/*
 * No-op native feed that AdManager substitutes when no adapter supplies one; marking loaded and
 * rendering leave the target view group unchanged.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.base.NativeFeedAd;

public class DefaultNativeAd extends NativeFeedAd {

    public DefaultNativeAd(Activity activity, String placementId) {
        super(activity, placementId);
    }

    @Override
    public void markLoaded(ViewGroup target, int count) {

    }

    @Override
    public void renderInto(ViewGroup target, int count) {

    }

}
