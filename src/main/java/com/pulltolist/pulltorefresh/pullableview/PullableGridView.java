/*
 * A GridView that answers the pull checks of PullToRefreshLayout through PullableEnds.
 */
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A grid that can be pulled at its top and bottom. */
public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context) {
        super(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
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
