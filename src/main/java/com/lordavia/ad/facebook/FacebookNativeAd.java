/*
 * Loads one Facebook native ad into a container and reports the outcome through the base class's
 * listener. setContainer stores the container and, when canLoad() allows it, creates the SDK ad
 * with this object as its listener. onAdLoaded then builds the view and swaps it into the
 * container. The view is drawn from an SDK template when cachedCount is 0 and bound to the layout
 * id from getAdCount() otherwise.
 */
package com.lordavia.ad.facebook;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FacebookNativeAd extends com.lordavia.ad.base.NativeAd implements AdListener {

    private NativeAd nativeAd;

    public FacebookNativeAd(Activity activity, String unitId) {
        super(activity, unitId);
    }

    @Override
    public int getAdCount() {
        // Built-in layouts are used unless a custom layout was set
        if (cachedCount == 0) {
            // The value returned is a layout resource id picked by layoutStyle: 1 large, 6 full, 4
            // middle expand, and any other value middle.
            return layoutStyle == 1 ? R.layout.layout_facebook_native_ad_large : (layoutStyle == 6 ? R.layout.layout_facebook_native_full : (layoutStyle == 4 ? R.layout.layout_facebook_native_ad_middle_expand : R.layout.layout_facebook_native_ad_middle));
        } else {
            return super.getAdCount();
        }
    }

    @Override
    public void setContainer(ViewGroup container) throws Exception {
        super.setContainer(container);
        if (canLoad()) {
            nativeAd = new NativeAd(container.getContext(), unitId);
            nativeAd.setAdListener(this);
            requested = true;
            // Only layoutStyle 1 asks the SDK to precache all media, and other styles use the
            // default load.
            if (layoutStyle == 1)
                nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
            else
                nativeAd.loadAd();
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        // Only an auto-showing ad retries. The container is held weakly, so one that has already
        // been collected is not retried.
        if (autoShow && getContainer() != null) {
            Log.d("NativeAd", " resume request again");
            try {
                setContainer(getContainer());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d("NativeAd", "facebook native ad loaded");
        // The reload flag is kept in a local before clearAds and resetState, so the replacement
        // decision below still sees it.
        boolean needReload = needsReload();
        if (needsReload()) {
            clearAds();
            resetState();
        }
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            ViewGroup container = getContainer();
            if (container == null) {
                return;
            }
            // A reusable ad whose container already has a child keeps that view unless a reload
            // was due, and the listener is not notified again.
            if (!isReusable() || needReload || container.getChildCount() <= 0) {
                View view = createNativeView();
                // Old children are removed so the container ends up holding only the newest ad
                // view.
                container.removeAllViews();
                container.addView(view);
                if (getListener() != null)
                    getListener().onAdLoaded();
            }
        }
    }

    private View createNativeView() {
        return cachedCount == 0 ?
                FacebookAdViewFactory.renderNativeAdView(context, nativeAd, layoutStyle, getStyle()) :
                FacebookAdViewFactory.bindNativeAdView(context, nativeAd, getAdCount(), getStyle(), viewCallback, isMinimal());
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e("NativeAd", "facebook native ad : " + adError.getErrorMessage());
        if (getListener() != null)
            getListener().onAdFailed(adError.getErrorCode(), adError.getErrorMessage());
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d("NativeAd", "facebook native ad loaded:" + ad.getPlacementId());
        // A click takes the user to the advertiser, which closes the ad.
        if (getListener() != null)
            getListener().onAdClosed("click");
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
