/*
 * Shows an AdMob banner inside a BannerAd layout: load creates one AdView on first use, adds it as
 * a child and asks it for an ad, and the AdView's listener turns load results into the base
 * class's listener callbacks. pause, resume and release forward to the AdView and do nothing until
 * load has created it.
 */
package com.lordavia.ad.admob;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lordavia.ad.base.BannerAd;

public class AdMobBanner extends BannerAd{

    private AdView adView;
    private AdRequest adRequest;

    public AdMobBanner(Context context) {
        super(context);
    }

    @Override
    public void resume() {
        if (adView != null)
            adView.resume();
    }

    @Override
    public void load(String unitId) {
        // The AdView is created and added only once, so repeated load calls reuse the same view and
        // the unit ID of the first call; the view takes a unit ID only once.
        if(adView==null) {
            adView = new AdView(getContext());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(unitId);
            // Width and height come from dimension resources, converted to whole pixels by
            // getDimensionPixelOffset, which drops any fraction.
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelOffset(R.dimen.ad_banner_width), getContext().getResources().getDimensionPixelOffset(R.dimen.ad_banner_height));

            adView.setLayoutParams(adParams);
            addView(adView);
        }
        // 首次加载时创建请求并注册监听
        if(adRequest==null) {
            adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Failures are logged with the SDK's numeric code, but listeners receive only
                    // the banner's params, not the code.
                    Log.e("AdMob BannerView", "errorCode:" + errorCode);
                    notifyAdFailed();
                }

                @Override
                public void onAdLoaded() {
                    notifyAdLoaded();
                }
            });
        }
        // Runs on every call, so each load after the first asks the same view for a new ad with
        // the one shared request.
        adView.loadAd(adRequest);
    }

    @Override
    public void pause() {
        if (adView != null)
            adView.pause();
    }

    @Override
    public void release() {
        if (adView != null)
            adView.destroy();
    }
}
