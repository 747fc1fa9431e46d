/*
 * Serves a feed of Facebook native ads from one NativeAdsManager. The manager is created on the
 * first markLoaded call and sized by that call's count. Later calls reuse it and start another
 * load. renderInto draws the manager's next ad as an SDK template.
 */
package com.lordavia.ad.facebook;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.lordavia.ad.base.NativeFeedAd;

public class FacebookNativeAdList extends NativeFeedAd implements NativeAdsManager.Listener {

    protected NativeAdsManager adsManager;

    public FacebookNativeAdList(Activity context, String unitId) {
        super(context, unitId);
    }

    @Override
    public void markLoaded(ViewGroup container, int count) {
        super.markLoaded(container, count);
        if (adsManager == null) {
            adsManager = new NativeAdsManager(context, unitId, count);
            adsManager.setListener(this);
        }
        adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    public void renderInto(ViewGroup container, int position) {
        NativeAd ad = adsManager.nextNativeAd();
        // A null ad from the manager leaves the container untouched.
        if (ad != null) {
            View view = FacebookAdViewFactory.renderNativeAdView(context, ad, layoutStyle, getStyle());
            // A view is added only to an empty container, so a cell that already shows an ad keeps
            // it, although the manager has still advanced to its next ad.
            if (container.getChildCount() == 0) {
                container.addView(view);
            }
        }
    }

    @Override
    public void onAdsLoaded() {
        if (getListener() != null) {
            // Reports the load only, not the number of ads loaded.
            getListener().onAdLoaded();
        }
    }

    @Override
    public void onAdError(AdError adError) {
        Log.d("NativeAdListAdapter", adError.getErrorMessage());
        notifyAdFailed();
    }

}
