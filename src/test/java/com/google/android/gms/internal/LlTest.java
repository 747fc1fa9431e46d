/*
 * Adds two lj entries through am.x().a, one with a counting callback and one with a plain ahk,
 * then calls ll.a with the first entry's key and with a new lb. The finally block hands the
 * counting entry to am.x().b.
 */
package com.google.android.gms.internal;

import com.google.android.gms.ads.internal.am;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LlTest {

    @Test
    public void lookupRunsTheControllerRegisteredForTheKey() {
        // The count sits in a one-element array so the anonymous callback can change it.
        final int[] runs = {0};
        lb key = new lb();
        lj entry = new lj(key, new ahk() {
            @Override
            public void a() {
                runs[0]++;
            }
        });
        am.x().a(new lj(new lb(), new ahk()));
        am.x().a(entry);
        try {
            assertTrue(ll.a(key));
            assertEquals(1, runs[0]);
            assertFalse(ll.a(new lb()));
            assertEquals(1, runs[0]);
        } finally {
            am.x().b(entry);
        }
    }
}
