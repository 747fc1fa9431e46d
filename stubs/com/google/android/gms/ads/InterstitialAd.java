// Stand-in for the AdMob SDK's interstitial; loads are answered through MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private String adUnitId;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        MobileAds.answer(adUnitId, new AdListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                loaded = true;
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loading = false;
                listener.onAdFailedToLoad(errorCode);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /** The loaded ad is used up. */
    public void show() {
        // Nothing is displayed and no listener is called here, while the SDK's show() opens the ad
        // full-screen.
        loaded = false;
    }
}
