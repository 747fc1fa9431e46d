// Stand-in for the Facebook Audience Network's colours of a template native ad view.
package com.facebook.ads;

public class NativeAdViewAttributes {
    int backgroundColor;
    int titleTextColor;
    int descriptionTextColor;
    int buttonTextColor;
    int buttonColor;

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        descriptionTextColor = color;
        return this;
    }

    /**
     * The border colour is dropped here, whereas the SDK applies it to the call-to-action button.
     */
    public NativeAdViewAttributes setButtonBorderColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        buttonColor = color;
        return this;
    }
}
