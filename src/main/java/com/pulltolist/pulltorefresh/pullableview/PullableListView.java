/*
 * A ListView that answers the pull checks of PullToRefreshLayout through PullableEnds.
 */
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list that can be pulled at its top and bottom. */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        // Pullable down only when row 0 is shown with its top in view.
        return PullableEnds.atTop(this);
    }

    @Override
    public boolean canPullUp() {
        // Pullable up only when the last item is shown with its bottom in view.
        return PullableEnds.atBottom(this);
    }
}
