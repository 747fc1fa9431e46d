package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Stand-in for the photo-filter library's saturation step: level 1 keeps the colours, 0 gives
 * grey (luma), above 1 strengthens them (clamped); alpha is kept.
 */
public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = (p & 0xff000000) | (mix(grey, r) << 16) | (mix(grey, g) << 8) | mix(grey, b);
        }
    }

    private int mix(float grey, int c) {
        return Math.max(0, Math.min(255, Math.round(grey + (c - grey) * level)));
    }
}
