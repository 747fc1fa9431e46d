// Stand-in for the ads SDK type that ll's lookup takes as its key.
package com.google.android.gms.internal;

public class lb {
}
