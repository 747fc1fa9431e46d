// Stand-in for the ads SDK's registry entry: a key (a) and the controller (b) registered for it.
package com.google.android.gms.internal;

public class lj {
    public final lb a;
    public final ahk b;

    public lj(lb a, ahk b) {
        this.a = a;
        this.b = b;
    }
}
