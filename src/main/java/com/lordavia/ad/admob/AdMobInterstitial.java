/*
 * Wraps an AdMob interstitial for the InterstitialAd base: show either displays an ad the SDK
 * already holds or starts a load, and the SDK listener forwards load results to the base listeners
 * and reloads after each close. The request is built on the first show, so a close only triggers a
 * reload once show has run.
 */
package com.lordavia.ad.admob;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.lordavia.ad.base.InterstitialAd;

public class AdMobInterstitial extends InterstitialAd {
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private AdRequest adRequest;

    public AdMobInterstitial(Activity activity, String unitId) {
        super(activity, unitId);
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
        interstitialAd.setAdUnitId(this.unitId);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                if (interstitialAd != null &&!interstitialAd.isLoading()&&adRequest!=null) {
                    interstitialAd.loadAd(adRequest);
                }
            }
            
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                notifyAdFailed();
            }
            
            public void onAdLoaded() {
                super.onAdLoaded();
                notifyAdLoaded();
                // Shows at once only while the base loaded flag is false; the constructor sets
                // that flag to true, and nothing in this class clears it.
                showWhenLoaded();
            }
        });
        setLoaded(true);
    }

    private void showWhenLoaded() {
        if (!isLoaded()) {
            Log.d("AdMob InterstitialAd", "notifyAdLoaded");
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public void show() {
        if(adRequest==null) {
            adRequest = new AdRequest.Builder().build();
        }
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }else if(!interstitialAd.isLoading()){
            interstitialAd.loadAd(adRequest);
        }

    }
}
