/*
 * Shows one Facebook native ad through a NativeAdsManager capped at one ad and created with this
 * object. Each setContainer call stores the container and starts a load, without the canLoad()
 * check that FacebookNativeAd makes. onAdsLoaded binds the ad into the layout from getAdCount()
 * and notifies the listener.
 */
package com.lordavia.ad.facebook;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.lordavia.ad.util.DisplayUtils;

public class FacebookNativeAdsContainer extends com.lordavia.ad.base.NativeAd implements NativeAdsManager.Listener {

    private int screenWidth = 0;

    protected NativeAdsManager adsManager;

    public FacebookNativeAdsContainer(Activity context, String unitId) {
        super(context, unitId);
        screenWidth = DisplayUtils.getScreenWidth(context);
        adsManager = new NativeAdsManager(context, unitId, 1);
        adsManager.setListener(this);
    }

    @Override
    public int getAdCount() {
        // Built-in layouts are used unless a custom layout was set
        if (cachedCount == 0) {
            // Layout id by layoutStyle: 1 large, 6 full, 4 middle expand, else middle.
            return layoutStyle == 1 ? R.layout.layout_facebook_native_ad_large : (layoutStyle == 6 ? R.layout.layout_facebook_native_full : (layoutStyle == 4 ? R.layout.layout_facebook_native_ad_middle_expand : R.layout.layout_facebook_native_ad_middle));
        } else {
            return super.getAdCount();
        }
    }

    @Override
    public void setContainer(ViewGroup container) throws Exception {
        super.setContainer(container);
        adsManager.loadAds();
    }


    @Override
    public void onAdsLoaded() {
        // A dropped container or one that already has a child is left alone, and an empty manager
        // also adds nothing; in these cases the listener hears nothing of the load.
        if (getContainer() != null && getContainer().getChildCount() == 0) {
            if (adsManager.getUniqueNativeAdCount() > 0) {
                NativeAd ad = adsManager.nextNativeAd();
                View view = FacebookAdViewFactory.bindNativeAdView(context, ad, getAdCount(), getStyle(), null, isMinimal());
                getContainer().addView(view);
                if (getListener() != null) {
                    getListener().onAdLoaded();
                }
            }
        }
    }

    @Override
    public void onAdError(AdError adError) {
        Log.d("NativeAd", adError.getErrorMessage());
        if (getListener() != null) {
            getListener().onAdFailed(adError.getErrorCode(), adError.getErrorMessage());
        }
    }

}
