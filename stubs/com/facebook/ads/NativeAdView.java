// Stand-in for the Facebook Audience Network's template renderer: a column with the ad's title,
// body and call-to-action button, built in code in the given colours and height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;

public class NativeAdView {

    public enum Type {
        HEIGHT_120(120), HEIGHT_300(300);

        final int dp;

        Type(int dp) {
            this.dp = dp;
        }
    }

    /**
     * Builds only a title, a body and a button, with the button the only view registered for
     * clicks; the SDK's renderer also shows the ad's icon and media.
     */
    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(attributes.backgroundColor);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (type.dp * context.getResources().getDisplayMetrics().density)));
        TextView title = new TextView(context);
        title.setText(nativeAd.getAdTitle());
        title.setTextColor(attributes.titleTextColor);
        TextView body = new TextView(context);
        body.setText(nativeAd.getAdBody());
        body.setTextColor(attributes.descriptionTextColor);
        Button button = new Button(context);
        button.setText(nativeAd.getAdCallToAction());
        button.setTextColor(attributes.buttonTextColor);
        button.setBackgroundColor(attributes.buttonColor);
        layout.addView(title);
        layout.addView(body);
        layout.addView(button);
        nativeAd.registerViewForInteraction(layout, Collections.<View>singletonList(button));
        return layout;
    }
}
