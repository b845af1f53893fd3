/*
 * Lays child 0 over the whole layout and child 1, the panel, at full height with its top offset by
 * slideOffset. slideOffset is the only position state: both finger drags and animations write it
 * through setSlideOffset, which clamps it, requests layout and reports to the listener. A drag is
 * recognised on either of two paths: onInterceptTouchEvent when a child takes the touch, or
 * onTouchEvent when no child does. Either way, the gesture must start on the panel and move beyond
 * the touch slop. On release, slideTo animates toward the nearer end, and settled reports only
 * slides that finish uncancelled.
 */
package com.views.view.slideuplayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A layout of two children: the main content, filling the layout, and a panel that slides up
 * over it from the bottom. Collapsed, the panel shows only its top (the panel height); expanded,
 * it covers the layout. The panel follows a vertical drag and settles open or closed on release;
 * {@link #expandPanel()} and {@link #collapsePanel()} slide it. A {@link PanelSlideListener} is told
 * of the movement.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /** Told how the panel moves; each call does nothing unless overridden. */
    public static class PanelSlideListener {
        /** The panel moved; offset runs from 0 (collapsed) to 1 (expanded). */
        public void onPanelSlide(View panel, float slideOffset) {
        }

        /** The panel settled collapsed. */
        public void onPanelCollapsed(View panel) {
        }

        /** The panel settled expanded. */
        public void onPanelExpanded(View panel) {
        }
    }

    /**
     * A fixed duration, whatever the distance left to travel.
     */
    private static final long SLIDE_MILLIS = 300;

    /**
     * With the default of 0, the collapsed panel's top sits at the layout's bottom edge, so none
     * of it shows.
     */
    private int panelHeight;
    /**
     * 0 means collapsed and 1 means expanded; setSlideOffset keeps it in that range.
     */
    private float slideOffset;
    private PanelSlideListener listener;
    private ValueAnimator animator;
    /**
     * The distance in pixels a finger must move before the gesture counts as a drag.
     */
    private final int touchSlop;
    /**
     * downY and downOffset are recorded at ACTION_DOWN. Drags are measured from them, so the panel
     * follows the finger from wherever it was.
     */
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelHeight(int height) {
        this.panelHeight = height;
        requestLayout();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void expandPanel() {
        slideTo(1f);
    }

    public void collapsePanel() {
        slideTo(0f);
    }

    private View panel() {
        // Only the second child is the panel; children after the second are measured but never
        // laid out.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** How far the panel travels from collapsed to expanded. */
    private int range() {
        // A height of 1000 with a panel height of 200 gives 800; if the panel height exceeds the
        // layout height, the range is 0.
        return Math.max(0, getHeight() - panelHeight);
    }

    private void slideTo(float target) {
        if (animator != null) {
            // Cancelling the previous slide stops two animators from writing the offset; its
            // cancelled flag keeps it from reporting a settle.
            animator.cancel();
        }
        // The animation starts from the current offset, so an interrupted slide continues from
        // where the panel is.
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(SLIDE_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            // This flag is per animation. Android calls onAnimationEnd after onAnimationCancel as
            // well, and the flag keeps a cancelled slide from calling settled.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!cancelled) {
                    settled();
                }
            }
        });
        animator.start();
    }

    private void setSlideOffset(float offset) {
        // Drags can compute values outside 0 to 1, so the offset is clamped here.
        slideOffset = Math.max(0f, Math.min(1f, offset));
        // The panel's position is applied in onLayout, so a new layout pass is needed to move it.
        requestLayout();
        View panel = panel();
        if (listener != null && panel != null) {
            listener.onPanelSlide(panel, slideOffset);
        }
    }

    private void settled() {
        View panel = panel();
        if (listener == null || panel == null) {
            return;
        }
        // Only the two ends are reported, and a slide that ran to completion ends exactly on its
        // target of 0 or 1.
        if (slideOffset <= 0f) {
            listener.onPanelCollapsed(panel);
        } else if (slideOffset >= 1f) {
            listener.onPanelExpanded(panel);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Every child, including the panel, is as tall as the layout, which is what lets the
        // expanded panel cover it.
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        View panel = panel();
        if (panel != null) {
            // With a height of 1000, a panel height of 200 and an offset of 0.5, the range is 800
            // and the top is 1000 - 200 - 400, which is 400.
            int top = height - panelHeight - Math.round(slideOffset * range());
            // The panel keeps its full height and extends below the bottom edge until it is fully
            // expanded.
            panel.layout(0, top, width, top + height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View panel = panel();
        if (!isEnabled() || panel == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downOffset = slideOffset;
                dragging = false;
                // ACTION_DOWN is never intercepted, so children still receive taps.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only gestures that began on or below the panel's current top can drag it.
                boolean onPanel = downY >= panel.getTop();
                if (onPanel && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                // Once this returns true, the rest of the gesture comes to onTouchEvent and the
                // child receives a cancel.
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When no child took the down event, events arrive here without interception, so the same
        // slop test is repeated.
        if (!dragging) {
            View panel = panel();
            if (!isEnabled() || panel == null || downY < panel.getTop()) {
                // Touches that began above the panel get the default View handling.
                return super.onTouchEvent(event);
            }
            if (event.getActionMasked() != MotionEvent.ACTION_MOVE
                    || Math.abs(event.getY() - downY) <= touchSlop) {
                // Consuming the down event and small moves keeps the remaining events of the
                // gesture coming to this view.
                return true;
            }
            dragging = true;
        }
        int range = range();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (range > 0) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    // Moving the finger upward gives a positive change. With downOffset 0 and a
                    // range of 800, a 200 px upward move gives 0.25. Any running slide is
                    // cancelled so that the finger wins.
                    setSlideOffset(downOffset + (downY - event.getY()) / range);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The panel settles at the nearer end; exactly 0.5 expands it.
                slideTo(slideOffset >= 0.5f ? 1f : 0f);
                return true;
            default:
                return true;
        }
    }
}
