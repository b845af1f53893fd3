package com.swipemenulistview;

import android.widget.BaseAdapter;

/** Adapter of a swipe-menu list: tells for each row whether it may be swiped open. */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    /** Whether the row at the position may be swiped to show its menu. */
    public boolean getSwipEnableByPosition(int position) {
        // Every row may be swiped unless a subclass overrides this.
        return true;
    }
}
