package com.zomato.photofilters.imageprocessors;

/**
 * Stand-in for the photo-filter library's sub-filter type: one step of a Filter, working on
 * ARGB pixels in place.
 */
public interface SubFilter {
    /**
     * The stub works on a pixel array, unlike the library's sub-filter, which takes and returns a
     * Bitmap.
     */
    void process(int[] pixels);
}
