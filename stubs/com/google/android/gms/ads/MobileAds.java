// Stand-in for the AdMob SDK's entry point. No network: every load answers "no fill", posted on
// the main looper, unless a test has called fillNext for that ad unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MobileAds {
    static final int NO_FILL = 1;
    private static final List<String> fills = new ArrayList<>();

    /**
     * Both arguments are ignored here; the SDK starts up with this app ID.
     */
    public static void initialize(Context context, String appId) {
    }

    /** Test hook: the next load for this ad unit delivers an ad. */
    public static void fillNext(String adUnitId) {
        fills.add(adUnitId);
    }

    /** Posts the answer to a load: an ad when one was filled for the unit, else "no fill". */
    static void answer(final String adUnitId, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean filled = fills.remove(adUnitId);
                if (listener != null) {
                    if (filled) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(NO_FILL);
                    }
                }
            }
        });
    }
}
