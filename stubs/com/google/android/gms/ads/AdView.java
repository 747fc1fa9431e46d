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

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answer(adUnitId, listener);
    }

    /** Resume. */
    public void a() {
    }

    /** Pause. */
    public void b() {
    }

    /** Destroy. */
    public void c() {
    }
}
