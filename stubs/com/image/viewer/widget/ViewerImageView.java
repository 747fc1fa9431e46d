package com.image.viewer.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the image viewer library's page view: an ImageView showing the whole picture,
 * fitted and centred.
 */
public class ViewerImageView extends ImageView {
    public ViewerImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
