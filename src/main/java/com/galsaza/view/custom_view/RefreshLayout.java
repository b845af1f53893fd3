/*
 * A SwipeRefreshLayout under its own name, with the two constructors needed to build it from code
 * or from a layout file; it adds no behaviour.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** The swipe-down-to-refresh layout of the set-up pages' lists. */
public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
