// Stand-in for the Facebook Audience Network's multi-ad loader; each load answers through the
// same pending fill as NativeAd, so it brings at most one ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private Listener listener;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next = 0;

    /**
     * count is ignored here, so a load brings at most one ad; the Audience Network manager asks
     * for up to count ads.
     */
    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NativeAd ad = new NativeAd(context, placementId);
                if (ad.takeFill()) {
                    ads.add(ad);
                    listener.onAdsLoaded();
                } else {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    public void loadAds(NativeAd.MediaCacheFlag flag) {
        loadAds();
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /** Hands the loaded ads out in turn, or null when none has loaded. */
    public NativeAd nextNativeAd() {
        return ads.isEmpty() ? null : ads.get(next++ % ads.size());
    }
}
