package com.lordavia.longfigurecollage.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The tile grid inside a list row: it takes the full height of its rows and leaves scrolling to
 * the list.
 */
public class CustomRecycleView extends RecyclerView {

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scroll gestures are left to the outer list.
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // An AT_MOST height this large lets the grid measure all its rows, so nothing inside
        // scrolls. The shift keeps the value within MeasureSpec's 30-bit size.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
