// Replacement for the puzzle library's source-image entry: an image path, its drawable and the
// index of the filter applied to it. An empty path marks a placeholder.
package com.xiaopo.flying.puzzle;

import android.graphics.drawable.Drawable;

public class d {

    final String path;
    private Drawable drawable;
    private int filterIndex;

    public d(String path, Drawable drawable) {
        this.path = path;
        this.drawable = drawable;
    }

    public void a(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public int c() {
        return filterIndex;
    }

    public Drawable b() {
        return drawable;
    }

    public void a(Drawable drawable) {
        this.drawable = drawable;
    }
}
