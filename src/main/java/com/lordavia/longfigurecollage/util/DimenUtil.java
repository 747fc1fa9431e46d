package com.lordavia.longfigurecollage.util;

import android.content.Context;

/**
 * Unit conversions for sizes given in dp and for the text size seek bar.
 */
public class DimenUtil {

    public static int dpToPx(Context context, float dp) {
        // The result is rounded. For example, density 1.5 turns 3dp into 4.5, then 5px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The text size seek bar counts in sp: a progress of 20 is a 20sp text, in pixels.
     */
    public static int textSizeToProgress(Context context, float textSize) {
        // For example, with scaledDensity 2, 40px gives progress 20. The round trip loses
        // fractions of an sp.
        return Math.round(textSize / context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static float progressToTextSize(Context context, int progress) {
        return progress * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
