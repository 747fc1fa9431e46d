/*
 * Serves AdMob express ads to feed containers one position at a time: renderInto puts a new ad
 * view into an empty container, while markLoaded reports a failure instead of marking anything
 * loaded.
 */
package com.lordavia.ad.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lordavia.ad.base.NativeFeedAd;

public class AdMobNativeFeed extends NativeFeedAd {
    public AdMobNativeFeed(Activity activity, String unitId) {
        super(activity, unitId);
    }

    @Override
    public void markLoaded(ViewGroup container, int position) {
        // 以错误码 -1 通知加载失败
        if(getListener()!=null){
            // Listeners learn of this through onAdFailed, and the base loaded flag stays false.
            getListener().onAdFailed(-1, "feed ads load per position");
        }
    }
    @Override
    public void renderInto(ViewGroup container, int position) {
        // A container that already has a child keeps its ad, so a reused row is not filled twice;
        // position is not used.
        if (container.getChildCount() == 0) {
            //在这个函数中进行初始化
            final NativeExpressAdView adView = new NativeExpressAdView(this.context);
            adView.setAdUnitId(unitId);
            adView.setAdSize(new AdSize(360, 100));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            container.addView(adView);
        }
    }
}
