package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows, so it can sit inside a scroll view, which
 * does the scrolling.
 */
public class ExpendGridView extends GridView {

    public ExpendGridView(Context context) {
        super(context);
    }

    public ExpendGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpendGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST bound this large lets every row be measured at full height; the shift keeps
        // the size within the measure spec's size bits.
        int expandedHeight = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandedHeight);
    }
}
