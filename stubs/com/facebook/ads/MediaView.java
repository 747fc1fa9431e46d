// Stand-in for the Facebook Audience Network's media view: a plain view; a tap plays the media,
// which it reports to its listener.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    private MediaViewListener listener;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlay(MediaView.this);
                }
            }
        });
    }

    /**
     * Ignored; the real view displays the media.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }

    public void setListener(MediaViewListener listener) {
        this.listener = listener;
    }
}
