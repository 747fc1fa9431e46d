package com.lordavia.longfigurecollage.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the left slides away; the page coming from the right fades in and grows
 * from behind it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        // Pages a full width or more away are hidden.
        if (position <= -1 || position >= 1) {
            page.setAlpha(0);
        } else if (position <= 0) {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            page.setAlpha(1 - position);
            // Offsetting by width times minus position cancels the pager's slide, so the page
            // stays behind. For example, at 0.5 the alpha is 0.5 and the scale is 0.875.
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
