/*
 * Creates the AdMob-backed ad objects that the AdProvider factory methods return: initialize
 * passes the app ID to the Mobile Ads SDK, banner, native and feed ads are new on each call, and
 * no splash ad is offered.
 */
package com.lordavia.ad.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.lordavia.ad.base.AdProvider;
import com.lordavia.ad.base.BannerAd;
import com.lordavia.ad.base.InterstitialAd;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.NativeFeedAd;
import com.lordavia.ad.base.SplashAd;

/**
 * AdMob 广告提供者实现。
 */
public class AdMobProvider extends AdProvider {
    /**
     * The created interstitial is cached, so later calls for the same unitId return it whatever
     * their activity; another unitId gets a new one.
     */
    private InterstitialAd interstitial;
    private String interstitialUnitId;

    @Override
    public void initialize(Context context, String appId) {
        MobileAds.initialize(context, appId);
    }

    @Override
    public BannerAd createBanner(Context context) {
        return new AdMobBanner(context);
    }

    @Override
    public NativeAd createNativeAd(Activity activity, String unitId) {
        return new AdMobNativeAd(activity, unitId);
    }

    @Override
    public NativeFeedAd createNativeFeed(Activity activity, String unitId) {
        return new AdMobNativeFeed(activity, unitId);
    }

    @Override
    public InterstitialAd createInterstitial(Activity activity, String unitId) {
        // Example: calls with units A then A return one object, still tied to the first call's
        // activity; a call with B replaces the cache, and a later A builds a new one. unitId must
        // not be null, since equals is called on it.
        if (interstitial == null || !unitId.equals(interstitialUnitId)) {
            interstitial = new AdMobInterstitial(activity, unitId);
            interstitialUnitId = unitId;
        }
        return interstitial;
    }

    /**
     * Callers get null here and must check for it before use.
     */
    @Override
    public SplashAd createSplash(String unitId) {
        // 不提供开屏广告
        return null;
    }
}
