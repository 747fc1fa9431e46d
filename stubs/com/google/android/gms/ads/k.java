// Stand-in for a type of the ads SDK that mediation.f holds and hands back unchanged.
package com.google.android.gms.ads;

public class k {
}
