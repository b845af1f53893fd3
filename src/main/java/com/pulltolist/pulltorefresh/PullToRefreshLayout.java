/*
 * Wraps one content view between a refresh row above it and a load-more row below it. A drag moves
 * the content by pullOffset. dispatchTouchEvent turns finger movement into pullOffset at half
 * speed, and onLayout places all three views from that offset. On release, onRelease either holds
 * the offset at the row's height and notifies the listeners, or springs back to zero. While
 * refreshing or loadingMore is set, drags are ignored until the matching completed call clears it.
 */
package com.pulltolist.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pulltolist.pulltorefresh.pullableview.Pullable;

/**
 * A layout around one pullable view (list, grid, ...): pulling the content down past the height
 * of the refresh row asks for a refresh, pulling it up past the load-more row asks for more
 * rows. The row stays shown until {@link #refreshCompleted()} or {@link #loadmoreCompleted()}.
 * The layout may give its own rows as first and third child around the content; else the rows
 * are made here.
 */
public class PullToRefreshLayout extends RelativeLayout {

    /** Called when the user asks for a refresh or for more rows. */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /** The same listener in the other form. */
    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * Finger movement is divided by this, so a 40 px move shifts the content 20 px.
     */
    private static final float FRICTION = 2.0f;

    private OnRefreshListener onRefreshListener;
    /**
     * Both listener forms may be set at once; onRelease notifies each one that is set.
     */
    private OnPullListener onPullListener;
    private View headView;
    private View contentView;
    private View footView;
    /** Current offset of the content: positive when pulled down, negative when pulled up. */
    private float pullOffset;
    /**
     * Set when a released pull reaches the refresh row; refreshCompleted clears it.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * True once the current gesture has moved the offset; only then does a release call onRelease.
     */
    private boolean dragging;
    /**
     * Finger y of the previous event, so each move adds only its own change.
     */
    private float lastY;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnPullListener listener) {
        this.onPullListener = listener;
    }

    /** Ends the refresh and hides the refresh row. */
    public void refreshCompleted() {
        refreshing = false;
        // Only a pulled-down offset is reset, so a load-more in progress keeps its row open.
        if (pullOffset > 0) {
            setPullOffset(0);
        }
    }

    /** Ends the load-more and hides the load-more row. */
    public void loadmoreCompleted() {
        loadingMore = false;
        // Only a pulled-up offset is reset, so a refresh in progress keeps its row open.
        if (pullOffset < 0) {
            setPullOffset(0);
        }
    }

    private void findChildren() {
        // Children are found once, on the first touch or layout; later calls return here.
        if (contentView != null) {
            return;
        }
        // With three or more children, the first is the refresh row, the second the content and
        // the third the load-more row.
        if (getChildCount() >= 3) {
            headView = getChildAt(0);
            contentView = getChildAt(1);
            footView = getChildAt(2);
            return;
        }
        // Otherwise the first child is the content, and two progress rows are made and added after
        // it.
        contentView = getChildAt(0);
        headView = createRow();
        footView = createRow();
        addView(headView);
        addView(footView);
    }

    private View createRow() {
        ProgressBar progress = new ProgressBar(getContext());
        progress.setIndeterminate(true);
        // 56 dp in pixels; for example, at density 2 this gives 112 px, and the padding becomes
        // 112 / 6 = 18 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        int padding = height / 6;
        progress.setPadding(padding, padding, padding, padding);
        progress.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        progress.setForegroundGravity(Gravity.CENTER);
        return progress;
    }

    /**
     * A Pullable view decides for itself; any other view can be pulled down when it cannot scroll
     * further up, and no content is never pullable.
     */
    private boolean canPullDown() {
        return contentView instanceof Pullable ? ((Pullable) contentView).canPullDown()
                : contentView != null && !contentView.canScrollVertically(-1);
    }

    /**
     * The same rule at the bottom end: a plain view can be pulled up when it cannot scroll further
     * down.
     */
    private boolean canPullUp() {
        return contentView instanceof Pullable ? ((Pullable) contentView).canPullUp()
                : contentView != null && !contentView.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        findChildren();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY is updated even when the move is ignored below, so a later drag does not
                // jump.
                float dy = (event.getY() - lastY) / FRICTION;
                lastY = event.getY();
                if (refreshing || loadingMore) {
                    break;
                }
                float next = pullOffset + dy;
                // Once pulled down, every move keeps changing the offset, clamped to 0 through the
                // layout's height. For example, offset 30 with dy -50 gives -20, which is clamped
                // to 0.
                if (pullOffset > 0 || (dy > 0 && pullOffset == 0 && canPullDown())) {
                    dragging = true;
                    setPullOffset(Math.max(0, Math.min(next, getHeight())));
                } else if (pullOffset < 0 || (dy < 0 && pullOffset == 0 && canPullUp())) {
                    dragging = true;
                    // The mirror case for pulling up, clamped between minus the layout's height
                    // and 0.
                    setPullOffset(Math.min(0, Math.max(next, -getHeight())));
                }
                // A cancelled event is passed on, so the content stops its own scroll or press.
                if (dragging && pullOffset != 0) {
                    // The content must not scroll while it is being pulled.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that moved the offset ends in onRelease.
                if (dragging) {
                    dragging = false;
                    onRelease();
                }
                break;
            default:
                break;
        }
        // Every event still goes to the children, and returning true keeps the whole gesture
        // coming here.
        super.dispatchTouchEvent(event);
        return true;
    }

    private void onRelease() {
        if (pullOffset > 0) {
            // For example, with a 112 px row, release at 150 holds the offset at 112 and
            // refreshes; release at 80 springs back to 0.
            int needed = headView.getMeasuredHeight();
            if (pullOffset >= needed) {
                refreshing = true;
                setPullOffset(needed);
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(this);
                }
                if (onPullListener != null) {
                    onPullListener.onRefresh(this);
                }
            } else {
                setPullOffset(0);
            }
        } else if (pullOffset < 0) {
            int needed = footView.getMeasuredHeight();
            // The same threshold upward: the distance pulled must reach the load-more row's
            // height.
            if (-pullOffset >= needed) {
                loadingMore = true;
                setPullOffset(-needed);
                if (onRefreshListener != null) {
                    onRefreshListener.onLoadMore(this);
                }
                if (onPullListener != null) {
                    onPullListener.onLoadMore(this);
                }
            } else {
                setPullOffset(0);
            }
        }
    }

    private void setPullOffset(float offset) {
        pullOffset = offset;
        // The new offset takes effect in the next onLayout.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        findChildren();
        int width = r - l;
        int height = b - t;
        // The offset is cut to whole pixels for layout.
        int offset = (int) pullOffset;
        if (contentView != null) {
            // The content keeps the layout's full size and is only shifted.
            contentView.layout(0, offset, width, offset + height);
        }
        if (headView != null) {
            // The refresh row ends where the content starts, so at offset 0 it sits above the
            // layout's top.
            headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        }
        if (footView != null) {
            // The load-more row starts below the content, so at offset 0 it sits below the
            // layout's bottom.
            footView.layout(0, offset + height, width, offset + height + footView.getMeasuredHeight());
        }
    }
}
