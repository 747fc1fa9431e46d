/*
 * Fills a native ad container with an AdMob express ad: setContainer lets the base class check and
 * record the container, throwing on null, then adds a new 360 by 100 dp ad view and starts its
 * load.
 */
package com.lordavia.ad.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lordavia.ad.base.NativeAd;

public class AdMobNativeAd extends NativeAd {
    public AdMobNativeAd(Activity activity, String unitId) {
        super(activity, unitId);
    }

    @Override
    public void setContainer(ViewGroup container) throws Exception {
        super.setContainer(container);
        //在这个函数中进行初始化
        final NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdUnitId(unitId);
        adView.setAdSize(new AdSize(360, 100));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        container.addView(adView);
    }

}
