/*
 * Returns the screen width in pixels. On API 17 and above it reads the display's real size, which
 * takes in system decorations. Earlier versions use the widthPixels of the display metrics. The
 * result is 0 when no display can be found.
 */
package com.lordavia.ad.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        int width = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            Display display = null;
            // The activity's own window manager is used only when the system service returns null.
            if (wm != null) display = wm.getDefaultDisplay();
            else if (context instanceof Activity)
                display = ((Activity) context).getWindowManager().getDefaultDisplay();
            if (display != null) {
                Point output = new Point();
                display.getRealSize(output);
                width = output.x;
            }
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            width = displayMetrics.widthPixels;
        }
        return width;
    }

}
