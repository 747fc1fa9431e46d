/*
 * Holds mediation state as plain fields: two boolean flags with setters and getters, a Bundle
 * handed out by c() for callers to fill, and a k value stored by a(k) and read back by g(). The
 * three View methods and e() have empty bodies here, so they do nothing unless a subclass
 * overrides them.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.k;
import com.google.android.gms.internal.ati;

@ati
public class f {
    protected boolean a;
    protected boolean b;
    protected View d;
    private k f;
    private boolean g;
    protected Bundle c = new Bundle();
    private View e;

    public void a(View view) {
    }

    public final void a(k value) {
        this.f = value;
    }

    public final void a(boolean value) {
        this.a = value;
    }

    public final boolean a() {
        return this.a;
    }

    public void b(View view) {
    }

    public final void b(boolean value) {
        this.b = value;
    }

    public final boolean b() {
        return this.b;
    }

    public final Bundle c() {
        return this.c;
    }

    public void c(View view) {
    }

    public View d() {
        return this.d;
    }

    public void e() {
    }

    public final View f() {
        return this.e;
    }

    public final k g() {
        return this.f;
    }

    public boolean h() {
        return this.g;
    }
}
