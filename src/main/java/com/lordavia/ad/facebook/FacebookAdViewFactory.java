/*
 * Builds Android views for Facebook native ads in two ways: renderNativeAdView has the SDK's
 * NativeAdView draw a template from colour attributes, while bindNativeAdView inflates a layout
 * and fills its views by id. Both choose text colours from a numeric style, where 1 means white
 * text. Colours come from the context's resources, resolved against its theme. bindNativeAdView
 * needs a layout that holds every id it looks up, because each found view is used without a null
 * check.
 */
package com.lordavia.ad.facebook;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdViewFactory {

    /**
     * Resolves a colour resource against the context's theme, with ResourcesCompat covering API
     * levels whose Resources.getColor takes no theme.
     */
    private static int getThemeColor(Context context, @ColorRes int colorId) {
        return ResourcesCompat.getColor(context.getResources(), colorId, context.getTheme());
    }

    static View renderNativeAdView(Context context, NativeAd nativeAd, int layoutStyle, int style) {
        int textColor;
        int detailTextColor;
        // Style 1 picks the white palette, and every other value, 0 and 2 included, falls back to
        // the dark palette.
        if (style == 1) {
            textColor = getThemeColor(context, R.color.text_primary_white);
            detailTextColor = getThemeColor(context, R.color.text_secondary_white);
        } else {
            textColor = getThemeColor(context, R.color.text_primary_dark);
            detailTextColor = getThemeColor(context, R.color.text_secondary_dark);
        }
        int downloadButtonBackgroundColor = getThemeColor(context, R.color.download_button_background);
        // Background and button border are transparent so the host container's background shows
        // through, and only the text and button colours are themed.
        NativeAdViewAttributes attributes = new NativeAdViewAttributes().setBackgroundColor(Color.TRANSPARENT)
                .setTitleTextColor(textColor)
                .setDescriptionTextColor(detailTextColor)
                .setButtonBorderColor(Color.TRANSPARENT)
                .setButtonTextColor(getThemeColor(context, R.color.download_button_color))
                .setButtonColor(downloadButtonBackgroundColor);
        // Only layoutStyle 2 yields the HEIGHT_120 template; any other value, such as 1 or 6,
        // yields HEIGHT_300.
        return NativeAdView.render(context, nativeAd,
                layoutStyle == 2 ? NativeAdView.Type.HEIGHT_120 : NativeAdView.Type.HEIGHT_300,
                attributes);
    }

    static View bindNativeAdView(final Context context, final NativeAd ad, int layoutResId,
                                 int style, final com.lordavia.ad.base.NativeAd.ViewCallback callback, boolean minimal) {
        // Detaches the ad from a view it was registered with before, since the same ad is
        // registered again on the new layout below.
        if (ad != null) {
            ad.unregisterView();
        }
        // A layoutResId of 0 selects the default native ad layout, and with a null ad the inflated
        // layout is returned unfilled.
        View adView = LayoutInflater.from(context).inflate(layoutResId != 0 ? layoutResId : R.layout.layout_facebook_native_ad, null, false);
        if (ad != null) {
            ImageView adIconView = (ImageView) adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
            TextView nativeAdSubtitle = (TextView) adView.findViewById(R.id.sponsored_label);
            MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
            Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

            // Setting the Text
            nativeAdTitle.setText(ad.getAdTitle());
            nativeAdSubtitle.setText(ad.getAdSubtitle());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            nativeAdBody.setText(ad.getAdBody());
            nativeAdCallToAction.setText(ad.getAdCallToAction());

            // The SDK helper fetches the icon into the image view, while the media view is handed
            // the ad itself to show its image or video.
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIconView);
            nativeAdMedia.setNativeAd(ad);
            // Of all media events only playback start is forwarded, as the callback's onEvent;
            // FacebookSplashAd uses it to stop its countdown.
            nativeAdMedia.setListener(new MediaViewListener() {
                @Override
                public void onPause(MediaView mediaView) {

                }

                @Override
                public void onVolumeChange(MediaView mediaView, float v) {

                }

                @Override
                public void onComplete(MediaView mediaView) {

                }

                @Override
                public void onFullscreenBackground(MediaView mediaView) {

                }

                @Override
                public void onFullscreenForeground(MediaView mediaView) {

                }

                @Override
                public void onExitFullscreen(MediaView mediaView) {

                }

                @Override
                public void onEnterFullscreen(MediaView mediaView) {

                }

                @Override
                public void onPlay(MediaView mediaView) {
                    if (callback != null)
                        callback.onEvent();
                }
            });
            LinearLayout adChoicesLayout = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
            adChoicesLayout.addView(adChoicesView);

            // Unlike renderNativeAdView, only styles 1 and 2 recolour the texts here, and any
            // other style keeps the colours defined in the layout.
            if (style == 1) {
                nativeAdTitle.setTextColor(getThemeColor(context, R.color.text_primary_white));
                nativeAdSubtitle.setTextColor(getThemeColor(context, R.color.text_secondary_white));
                nativeAdSocialContext.setTextColor(getThemeColor(context, R.color.text_secondary_white));
                nativeAdBody.setTextColor(getThemeColor(context, R.color.text_secondary_white));
            } else if (style == 2) {
                nativeAdTitle.setTextColor(getThemeColor(context, R.color.text_primary_dark));
                nativeAdSubtitle.setTextColor(getThemeColor(context, R.color.text_secondary_dark));
                nativeAdSocialContext.setTextColor(getThemeColor(context, R.color.text_secondary_dark));
                nativeAdBody.setTextColor(getThemeColor(context, R.color.text_secondary_dark));
            }
            nativeAdCallToAction.setTextColor(getThemeColor(context, R.color.download_button_color));
            nativeAdCallToAction.setBackgroundColor(getThemeColor(context, R.color.download_button_background));
            // Call to action, icon and title are always click targets, while the minimal flag
            // leaves social context, subtitle and body out of the list.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(adIconView);
            clickableViews.add(nativeAdTitle);
            if (!minimal) {
                clickableViews.add(nativeAdSocialContext);
                clickableViews.add(nativeAdSubtitle);
                clickableViews.add(nativeAdBody);
            }
            ad.registerViewForInteraction(adView, clickableViews);
        }
        return adView;
    }

}
