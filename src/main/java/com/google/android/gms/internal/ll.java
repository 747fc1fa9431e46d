/*
 * Keeps a linked list of lj entries that callers add to, remove from and iterate over in insertion
 * order. The static lookups do not read this list; they scan the collection returned by am.x() and
 * compare each entry's a field with the target by identity.
 */
package com.google.android.gms.internal;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@ati
public final class ll implements Iterable<lj> {
    private final List<lj> a = new LinkedList<>();

    static lj b(lb target) {
        Iterator<lj> it = com.google.android.gms.ads.internal.am.x().iterator();
        while (it.hasNext()) {
            lj entry = it.next();
            // Reference equality is used, so an equal but distinct lb does not match.
            if (entry.a == target) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns false when no entry matches; otherwise calls a() on the matching entry's b field and
     * returns true.
     */
    public static boolean a(lb target) {
        lj entry = b(target);
        if (entry == null) {
            return false;
        }
        entry.b.a();
        return true;
    }

    public final int a() {
        return this.a.size();
    }

    public final void a(lj entry) {
        this.a.add(entry);
    }

    public final void b(lj entry) {
        // Removes the first entry equal to the argument, leaving any duplicates in place.
        this.a.remove(entry);
    }

    @Override
    public final Iterator<lj> iterator() {
        return this.a.iterator();
    }
}
