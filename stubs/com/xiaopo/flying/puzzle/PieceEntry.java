// Replacement for the puzzle library's source-image entry: an image path, its drawable and the
// index of the filter applied to it. An empty path marks a placeholder.
package com.xiaopo.flying.puzzle;

import android.graphics.drawable.Drawable;

public class PieceEntry {

    final String path;
    private Drawable drawable;
    private int filterIndex;

    public PieceEntry(String path, Drawable drawable) {
        this.path = path;
        this.drawable = drawable;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
