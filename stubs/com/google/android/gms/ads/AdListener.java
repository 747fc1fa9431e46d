// Stand-in for the AdMob SDK's ad listener: callbacks of one ad's loading and closing.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
