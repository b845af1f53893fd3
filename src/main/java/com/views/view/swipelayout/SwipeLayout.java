package com.views.view.swipelayout;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row that opens sideways: the last child is the surface, the first child the menu under it,
 * at the right edge. Dragging the surface to the left uncovers the menu's items; on release the
 * row settles open when more than half of the menu shows, else closed.
 */
public class SwipeLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 1.0 is the helper's normal touch sensitivity.
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the surface is dragged; the menu stays where onLayout put it.
                return child == surface();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // The surface moves only leftwards, at most the menu width. A 150 px menu gives
                // -150 to 0, and with no menu it cannot move at all.
                return Math.max(-menuWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A range above zero lets the helper capture horizontal drags; without a menu it
                // is 0.
                return menuWidth();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Release speed is ignored. With a 150 px menu, showing more than 75 px opens the
                // row.
                boolean open = -releasedChild.getLeft() > menuWidth() / 2;
                dragHelper.settleCapturedViewAt(open ? -menuWidth() : 0, releasedChild.getTop());
                // This starts the computeScroll loop that moves the surface frame by frame.
                invalidate();
            }
        });
    }

    private View surface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View menu() {
        // A single child is only the surface; the menu needs at least two children.
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int menuWidth() {
        View menu = menu();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View surface = surface();
        // This is read before super.onLayout, which puts the surface back at its frame position.
        int surfaceLeft = surface == null ? 0 : surface.getLeft();
        super.onLayout(changed, left, top, right, bottom);
        View menu = menu();
        if (menu != null) {
            int width = right - left;
            // The menu is pinned to the right edge at the top, at its measured size.
            menu.layout(width - menu.getMeasuredWidth(), 0, width, menu.getMeasuredHeight());
        }
        if (surface != null && surfaceLeft != 0) {
            // A new layout keeps the row as open as it was.
            surface.offsetLeftAndRight(surfaceLeft - surface.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // The helper moves the view one step per frame until it reaches the settle target.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
