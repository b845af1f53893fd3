/*
 * A ScrollView that reports each scroll position change to one optional listener after the
 * framework has handled it; l and t are the new horizontal and vertical offsets.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObserveScrollView extends ScrollView {
    private ScrollListener mListener;

    public ObserveScrollView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObserveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveScrollView(Context context) {
        super(context);
    }

    /*
     * oldl、oldt from old position
     * */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scrolling works as usual and nothing is reported.
        if (mListener != null) {
            mListener.onScroll(l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setScrollListener(ScrollListener listener) {
        mListener = listener;
    }

    public interface ScrollListener {
        public void onScroll(int l, int t, int oldl, int oldt);
    }
}
