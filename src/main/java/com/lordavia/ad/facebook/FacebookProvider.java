/*
 * Maps the provider's factory methods onto the Facebook ad classes. The create/new pairs choose
 * between the single-ad class and the manager-backed native class, and between the feed list and
 * its single-ad variant. initialize does nothing, and banner and interstitial requests return
 * null, so callers get no ad of those two kinds.
 */
package com.lordavia.ad.facebook;

import android.app.Activity;
import android.content.Context;

import com.lordavia.ad.base.AdProvider;
import com.lordavia.ad.base.BannerAd;
import com.lordavia.ad.base.InterstitialAd;
import com.lordavia.ad.base.NativeAd;
import com.lordavia.ad.base.NativeFeedAd;
import com.lordavia.ad.base.SplashAd;

public class FacebookProvider extends AdProvider {
    @Override
    public void initialize(Context context, String appId) {

    }

    @Override
    public BannerAd createBanner(Context context) {
        return null;
    }

    @Override
    public InterstitialAd createInterstitial(Activity activity, String adId) {
        return null;
    }

    @Override
    public NativeAd createNativeAd(Activity activity, String adId) {
        return new FacebookNativeAd(activity, adId);
    }

    @Override
    public NativeAd newNativeAd(Activity activity, String adId) {
        // Gives the manager-backed native ad, which binds into a layout as soon as the manager
        // loads.
        return new FacebookNativeAdsContainer(activity, adId);
    }

    @Override
    public NativeFeedAd createNativeFeed(Activity activity, String adId) {
        return new FacebookNativeAdList(activity, adId);
    }

    @Override
    public NativeFeedAd newNativeFeed(Activity activity, String adId) {
        return new FacebookNativeAdSingleList(activity, adId);
    }

    @Override
    public SplashAd createSplash(String adId) {
        return new FacebookSplashAd(adId);
    }
}
