// Stand-in for the AdMob SDK's banner view: an empty view that answers loads through MobileAds.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Like the SDK's view, takes a unit ID only once. */
    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        this.adUnitId = adUnitId;
    }

    /**
     * This stub checks neither the ad size nor the unit ID; the SDK's AdView needs both set before
     * loadAd.
     */
    public void loadAd(AdRequest request) {
        MobileAds.answer(adUnitId, listener);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
