package com.pulltolist.pulltorefresh.pullableview;

/** A view inside a pull-to-refresh layout that tells whether it may be pulled now. */
public interface Pullable {

    /** Whether the view is at its top, so pulling down may start a refresh. */
    boolean canPullDown();

    /** Whether the view is at its bottom, so pulling up may load more. */
    boolean canPullUp();
}
