/*
 * Declares one method, through which implementers hand out an ahk instance.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.ahk;

public interface l {
    ahk getVideoController();
}
