/*
 * Extends the base list adapter with a settable native feed ad object that subclasses use to
 * render ad rows.
 */
package com.lordavia.longfigurecollage.ui.adapter;

import com.lordavia.ad.base.NativeFeedAd;

public abstract class AdAdapter extends BaseItemAdapter {
    private NativeFeedAd adHelper;

    public NativeFeedAd getAdHelper() {
        return adHelper;
    }

    public void setAdHelper(NativeFeedAd adHelper) {
        this.adHelper = adHelper;
    }
}
