package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the photo-filter library's Filter: applies its sub-filters in order. A mutable
 * bitmap is changed in place and returned; an immutable one is filtered on a mutable copy. A
 * filter without sub-filters returns the bitmap untouched.
 */
public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    public Bitmap processFilter(Bitmap bitmap) {
        if (bitmap == null || subFilters.isEmpty()) {
            return bitmap;
        }
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = out.getWidth();
        int height = out.getHeight();
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter subFilter : subFilters) {
            subFilter.process(pixels);
        }
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
