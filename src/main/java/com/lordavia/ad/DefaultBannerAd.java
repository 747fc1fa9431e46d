/*
 * Banner fallback that AdManager returns when no adapter supplies a banner; loading, lifecycle and
 * release calls do nothing.
 */
package com.lordavia.ad;

import android.content.Context;

import com.lordavia.ad.base.BannerAd;

public class DefaultBannerAd extends BannerAd {

    public DefaultBannerAd(Context context) {
        super(context);
    }

    @Override
    public void load(String unitId) {

    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {

    }
}
