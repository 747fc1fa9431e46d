/*
 * Feed variant that asks the manager for exactly one ad whatever count is passed, and binds it
 * into a layout instead of rendering a template. renderInto draws nothing until onAdsLoaded has
 * set adsLoaded, so it has to be called again after the load callback.
 */
package com.lordavia.ad.facebook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;
import com.lordavia.ad.util.DisplayUtils;

public class FacebookNativeAdSingleList extends FacebookNativeAdList {

    private int screenWidth = 0;

    private boolean adsLoaded = false;

    public FacebookNativeAdSingleList(Activity context, String unitId) {
        super(context, unitId);
        screenWidth = DisplayUtils.getScreenWidth(context);
    }

    @Override
    public void markLoaded(ViewGroup container, int count) {
        // When loading is not allowed, listeners still get onAdLoaded() with no ad behind it.
        if (canLoad())
            super.markLoaded(container, 1);
        else {
            if (getListener() != null) {
                getListener().onAdLoaded();
            }
        }
    }

    @Override
    public int getAdCount() {
        if (style == 0) {
            // The layout is chosen when style is 0, with the same layoutStyle mapping as
            // FacebookNativeAd: 1 large, 6 full, 4 middle expand, else middle.
            return layoutStyle == 1 ? R.layout.layout_facebook_native_ad_large : (layoutStyle == 6 ? R.layout.layout_facebook_native_full : (layoutStyle == 4 ? R.layout.layout_facebook_native_ad_middle_expand : R.layout.layout_facebook_native_ad_middle));
        } else {
            return super.getAdCount();
        }
    }

    @Override
    public void renderInto(ViewGroup container, int position) {
        boolean needsReload = needsReload();
        if (needsReload()) {
            clearAds();
            resetState();
        }
        if (adsManager != null && adsLoaded) {
            if (!isReusable() || needsReload || container.getChildCount() <= 0) {
                // Old views are removed only once an ad is available, so the previous ad stays
                // visible when the manager has none.
                if (adsManager.getUniqueNativeAdCount() > 0) {
                    container.removeAllViews();
                    NativeAd ad = adsManager.nextNativeAd();
                    View view = FacebookAdViewFactory.bindNativeAdView(context, ad, getAdCount(), getStyle(), null, isMinimal());
                    container.addView(view);
                }
            }
        }
    }

    @Override
    public void onAdsLoaded() {
        // The flag is set before the listener is told, so a renderInto made from inside onAdLoaded
        // already sees the ads as loaded.
        adsLoaded = true;
        super.onAdsLoaded();
    }
}
