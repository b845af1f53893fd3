/*
 * A pull-to-refresh scroll view whose ends are judged by its scroll position.
 */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/** A scroll view that can be pulled to refresh. */
public class PTRScrollView extends PullToRefreshBase<ScrollView> {

    public PTRScrollView(Context context) {
        super(context);
    }

    public PTRScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scroll = new ScrollView(context);
        scroll.setId(android.R.id.content);
        return scroll;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready at the start only when scrolled fully to the top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scroll = getRefreshableView();
        View child = scroll.getChildAt(0);
        // No child counts as the end. For example, a 1000 px child in a 400 px view is at the end
        // once scrollY reaches 600.
        return child == null || scroll.getScrollY() >= child.getHeight() - scroll.getHeight();
    }
}
