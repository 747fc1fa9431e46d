// Stand-in for the ads SDK's video controller (mediation.l.getVideoController()); a() is the
// action that ll.a(lb) runs on the controller found for a key.
package com.google.android.gms.internal;

public class ahk {

    public void a() {
    }
}
