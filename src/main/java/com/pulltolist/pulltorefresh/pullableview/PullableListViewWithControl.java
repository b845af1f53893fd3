/*
 * Adds a switch for each pull direction on top of the list's end checks.
 */
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;

/** A pullable list whose two pull directions can each be switched off. */
public class PullableListViewWithControl extends PullableListView {

    /**
     * Both directions start enabled.
     */
    private boolean canPullDown = true;
    private boolean canPullUp = true;

    public PullableListViewWithControl(Context context) {
        super(context);
    }

    public PullableListViewWithControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListViewWithControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        // Pullable down needs both the switch and the list to be at its top.
        return canPullDown && super.canPullDown();
    }

    @Override
    public boolean canPullUp() {
        // Pullable up needs both the switch and the list to be at its bottom.
        return canPullUp && super.canPullUp();
    }
}
