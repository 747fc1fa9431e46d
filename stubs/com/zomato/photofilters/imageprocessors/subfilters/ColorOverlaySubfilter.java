package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Stand-in for the photo-filter library's colour overlay: adds depth * level to the red, green
 * and blue channels (levels 0..1), clamped to 255; alpha is kept.
 */
public class ColorOverlaySubfilter implements SubFilter {
    private final int red;
    private final int green;
    private final int blue;

    public ColorOverlaySubfilter(int depth, float red, float green, float blue) {
        this.red = Math.round(depth * red);
        this.green = Math.round(depth * green);
        this.blue = Math.round(depth * blue);
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = Math.max(0, Math.min(255, ((p >> 16) & 0xff) + red));
            int g = Math.max(0, Math.min(255, ((p >> 8) & 0xff) + green));
            int b = Math.max(0, Math.min(255, (p & 0xff) + blue));
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }
}
