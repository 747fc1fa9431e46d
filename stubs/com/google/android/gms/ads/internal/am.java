// Stand-in for the ads SDK's process-wide holder; x() gives the one registry of entries that
// ll's lookup searches.
package com.google.android.gms.ads.internal;

import com.google.android.gms.internal.ll;

public class am {
    private static final ll registry = new ll();

    public static ll x() {
        return registry;
    }
}
