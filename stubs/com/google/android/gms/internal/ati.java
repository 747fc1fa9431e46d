// Stand-in for the ads SDK's marker annotation on its classes.
package com.google.android.gms.internal;

public @interface ati {
}
