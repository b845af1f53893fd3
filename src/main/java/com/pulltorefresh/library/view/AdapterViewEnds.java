/*
 * End checks for the library's list and grid, measured inside the view's padding.
 */
package com.pulltorefresh.library.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/** Tells whether a list or grid shows its first or last row fully. */
final class AdapterViewEnds {

    private AdapterViewEnds() {
    }

    static boolean atStart(AbsListView view) {
        Adapter adapter = view.getAdapter();
        // A missing or empty adapter, or no laid-out rows, counts as being at the start.
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        View first = view.getChildAt(0);
        // The first row must be at position 0 and its top no higher than the top padding.
        return view.getFirstVisiblePosition() == 0 && first.getTop() >= view.getPaddingTop();
    }

    static boolean atEnd(AbsListView view) {
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
            return true;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        // The last item is counted from the adapter, and its bottom must be within the bottom
        // padding.
        return view.getLastVisiblePosition() == adapter.getCount() - 1
                && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
