/*
 * Shared end checks for the pullable list and grid: whether the first or last row is fully in
 * view.
 */
package com.pulltolist.pulltorefresh.pullableview;

import android.widget.AbsListView;

/** Tells whether a list or grid shows its first or last row fully. */
final class PullableEnds {

    private PullableEnds() {
    }

    static boolean atTop(AbsListView view) {
        // An empty adapter or no laid-out rows counts as the top, so empty content can always be
        // pulled.
        if (view.getCount() == 0 || view.getChildCount() == 0) {
            return true;
        }
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0;
    }

    static boolean atBottom(AbsListView view) {
        if (view.getCount() == 0 || view.getChildCount() == 0) {
            return true;
        }
        // The last row's bottom is compared with the measured height; padding is not taken into
        // account.
        return view.getLastVisiblePosition() == view.getCount() - 1
                && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getMeasuredHeight();
    }
}
