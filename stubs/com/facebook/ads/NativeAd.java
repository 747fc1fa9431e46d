// Stand-in for the Facebook Audience Network's native ad. No network: a load answers "no fill",
// posted on the main looper, unless a test has called fillNext; then it delivers one ad made of
// the texts the test gave.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    /** The ad's icon; there is no image to fetch. */
    public static class Image {
    }

    private static String[] nextFill;

    private final String placementId;
    private AdListener listener;
    private String[] texts;
    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Test hook: the next load delivers one ad with these texts. */
    public static void fillNext(String title, String subtitle, String socialContext, String body, String callToAction) {
        nextFill = new String[]{title, subtitle, socialContext, body, callToAction};
    }

    /** Takes the pending fill, if any, as this ad's content. */
    boolean takeFill() {
        texts = nextFill;
        nextFill = null;
        return texts != null;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (takeFill()) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * The flag is ignored here; the real SDK uses it to choose which media to prefetch.
     */
    public void loadAd(MediaCacheFlag flag) {
        loadAd();
    }

    public boolean isAdLoaded() {
        return texts != null;
    }

    public String getAdTitle() {
        return texts[0];
    }

    public String getAdSubtitle() {
        return texts[1];
    }

    public String getAdSocialContext() {
        return texts[2];
    }

    public String getAdBody() {
        return texts[3];
    }

    public String getAdCallToAction() {
        return texts[4];
    }

    public Image getAdIcon() {
        return new Image();
    }

    /**
     * Empty here; the real method downloads the image and shows it in the view.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** A click on any of the views reports to the ad's listener. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
            registered.add(clickable);
        }
    }

    public void unregisterView() {
        for (View clickable : registered) {
            clickable.setOnClickListener(null);
        }
        registered.clear();
    }
}
