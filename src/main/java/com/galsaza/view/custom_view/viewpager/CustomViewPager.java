/*
 * When swiping is switched off, both touch hooks return false without calling ViewPager, so the
 * pager never sees the gesture and cannot be dragged. Page changes made in code through the
 * pager's own methods do not pass through these overrides.
 */
package com.galsaza.view.custom_view.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A view pager whose swiping between pages can be switched off. */
public class CustomViewPager extends ViewPager {

    /**
     * Swiping is allowed until setCanScroll(false).
     */
    private boolean canScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so when canScroll is false the superclass method is not called at
        // all and the gesture is left to the child views.
        return canScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canScroll && super.onTouchEvent(event);
    }
}
