package com.galsaza.adapter;

import android.widget.AbsListView;

/**
 * A list scroll listener that passes on each scroll state change and scroll, and when the list
 * comes to rest tells the last visible row, so its row can load what was put off while
 * scrolling.
 */
public abstract class ScrollIdleListener implements AbsListView.OnScrollListener {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The state goes out before onItemIdle, so subclasses see the new state first.
        dispatchScrollState(view, scrollState);
        if (scrollState == SCROLL_STATE_IDLE) {
            // On an empty list this position is -1.
            onItemIdle(view, view.getLastVisiblePosition());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Passed on unchanged.
        dispatchScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /** Each change of the scroll state. */
    public abstract void dispatchScrollState(AbsListView view, int scrollState);

    /** Each scroll. */
    public abstract void dispatchScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    /** The list came to rest with this row last on screen. */
    public abstract void onItemIdle(AbsListView view, int lastVisibleItem);
}
