/*
 * Holds a list row whose layout contains an ad_container LinearLayout, which is looked up once
 * when the holder is built.
 */
package com.lordavia.longfigurecollage.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.longfigurecollage.R;

public class AdViewHolder extends BaseViewHolder {
    public LinearLayout adContainer;

    public AdViewHolder(View contentView) {
        super(contentView);

        adContainer = findView(R.id.ad_container);
    }


}
