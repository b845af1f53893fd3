package com.pulltorefresh.library.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A layout that wraps a scrolling view and lets the user pull it from its start (the top) or its
 * end (the bottom) to ask for a refresh. A pull past the height of the loading row puts the view
 * in the refreshing state and calls the refresh listener; {@link #onRefreshComplete()} ends it.
 * In just-scrolling mode a pull only moves the view and asks for nothing.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the view may be pulled. */
    public enum Mode {
        /**
         * A new layout allows only a pull from the start until setMode changes it.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Refresh listener for a pull from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Refresh listener called for a pull from either end. */
    public interface OnPullToRefreshListener<V extends View> {
        void onPullToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Refresh listener with one call per end: {@code onPullDownToRefresh} for the start,
     * {@code onPullUpToRefresh} for the end.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Sets the text look of the loading rows. */
    public class LoadingLayoutProxy {
        private final boolean start;
        private final boolean end;

        /**
         * Each flag picks which row's text the proxy's setters reach.
         */
        LoadingLayoutProxy(boolean start, boolean end) {
            this.start = start;
            this.end = end;
        }

        public void setLoadingTextColor(ColorStateList color) {
            if (start) {
                headerText.setTextColor(color);
            }
            if (end) {
                footerText.setTextColor(color);
            }
        }

        public void setLoadingTextSize(float size) {
            if (start) {
                headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
            if (end) {
                footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
    }

    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LinearLayout headerView;
    private final LinearLayout footerView;
    private final TextView headerText;
    private final TextView footerText;
    /**
     * Finger moves no larger than this never start a drag.
     */
    private final int touchSlop;
    /** Height of each loading row. */
    private final int rowHeight;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean justScrolling;
    private boolean refreshing;
    private boolean beingDragged;
    /** The end pulled now: true for the start, false for the end. */
    private boolean pullingStart;
    private float initialY;
    private float lastY;
    private OnRefreshListener<T> onRefreshListener;
    private OnPullToRefreshListener<T> onPullToRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Both loading rows are 56 dp high, and a full pull must cover that height.
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                context.getResources().getDisplayMetrics());
        headerText = new TextView(context);
        footerText = new TextView(context);
        headerView = createLoadingRow(context, headerText);
        footerView = createLoadingRow(context, footerText);
        // Called from this constructor, so a subclass's own field initializers have not yet run
        // when it creates the view.
        refreshableView = createRefreshableView(context, attrs);
        // Child order is header, wrapped view, footer, matching the positions set in onLayout.
        addView(headerView);
        addView(refreshableView);
        addView(footerView);
    }

    /** A loading row: a spinning progress circle and a text beside it. */
    private static LinearLayout createLoadingRow(Context context, TextView text) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        // Rows stay invisible until a refresh starts; startRefreshing shows the pulled one.
        row.setVisibility(View.INVISIBLE);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        row.addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(text, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** Creates the scrolling view this layout wraps. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the wrapped view shows its first row at its top edge. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the wrapped view shows its last row at its bottom edge. */
    protected abstract boolean isReadyForPullEnd();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes the full size it is offered; each row is measured at exactly rowHeight
        // and the wrapped view at the full height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int rowHeight = MeasureSpec.makeMeasureSpec(this.rowHeight, MeasureSpec.EXACTLY);
        headerView.measure(exactWidth, rowHeight);
        footerView.measure(exactWidth, rowHeight);
        refreshableView.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The loading rows sit just outside the visible area: the header above the wrapped view,
        // the footer below it. The layout is scrolled so that the wrapped view fills it.
        int width = r - l;
        int visible = b - t;
        // For example, with rowHeight 112 and 1000 px visible: header at 0–112, wrapped view at
        // 112–1112, footer at 1112–1224, and a scroll of 112 shows exactly the wrapped view.
        headerView.layout(0, 0, width, rowHeight);
        refreshableView.layout(0, rowHeight, width, rowHeight + visible);
        footerView.layout(0, rowHeight + visible, width, rowHeight * 2 + visible);
        // During a drag or a refresh the scroll position is left alone, so a relayout does not
        // snap the pulled row away.
        if (!beingDragged && !refreshing) {
            scrollTo(0, rowHeight);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new LoadingLayoutProxy(includeStart, includeEnd);
    }

    public final void setMode(Mode mode) {
        // A null mode is ignored and the current one kept.
        if (mode != null) {
            this.mode = mode;
        }
    }

    public final Mode getMode() {
        return mode;
    }

    /** In just-scrolling mode a pull moves the view but starts no refresh. */
    public void setJustScrolling(boolean justScrolling) {
        this.justScrolling = justScrolling;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnPullToRefreshListener<T> listener) {
        onPullToRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    /** Ends the refreshing state and moves the loading row out of sight. */
    public final void onRefreshComplete() {
        // Both rows are hidden and the scroll returns to rest, whichever end was pulled.
        refreshing = false;
        headerView.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.INVISIBLE);
        scrollTo(0, rowHeight);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, every touch goes on to the wrapped view.
        if (refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point. A drag starts only past touchSlop,
                // in a direction the mode allows, with the view at that edge.
                float diff = event.getY() - initialY;
                if (Math.abs(diff) > touchSlop) {
                    if (diff > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        pullingStart = true;
                        beingDragged = true;
                    } else if (diff < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        pullingStart = false;
                        beingDragged = true;
                    }
                    lastY = event.getY();
                }
                break;
            default:
                // Up, cancel and any other action end the drag.
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        int headerHeight = rowHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                // A down is claimed only when a pull could start from it; otherwise the touch goes
                // back up to the parent.
                return mode.permitsPullFromStart() && isReadyForPullStart()
                        || mode.permitsPullFromEnd() && isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    // Not dragging yet: the same test as for intercepting decides whether a drag
                    // starts now.
                    return onInterceptTouchEvent(event);
                }
                lastY = event.getY();
                // Finger travel is halved and clamped to one row height. A pull from the start
                // scrolls from rowHeight down to 0 and shows the header; a pull from the end
                // scrolls up to 2 * rowHeight and shows the footer.
                int offset = Math.round((lastY - initialY) / FRICTION);
                if (pullingStart) {
                    offset = Math.max(0, Math.min(offset, headerHeight));
                } else {
                    offset = Math.min(0, Math.max(offset, -rowHeight));
                }
                scrollTo(0, headerHeight - offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                // Distance from the rest scroll of rowHeight, whichever end was pulled.
                int pulled = Math.abs(getScrollY() - headerHeight);
                int needed = rowHeight;
                // A refresh needs a real up (a cancel springs back), must not be in just-scrolling
                // mode, and needs the full row height pulled. With friction 2 that is about twice
                // rowHeight of finger travel, about 224 px for a 112 px row.
                if (!justScrolling && event.getAction() == MotionEvent.ACTION_UP && needed > 0 && pulled >= needed) {
                    // The view stays scrolled with the row shown until onRefreshComplete.
                    startRefreshing(pullingStart);
                } else {
                    scrollTo(0, headerHeight);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Every listener that is set is called; OnRefreshListener2 gets the call for the pulled end.
     */
    private void startRefreshing(boolean fromStart) {
        refreshing = true;
        (fromStart ? headerView : footerView).setVisibility(View.VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        if (onPullToRefreshListener != null) {
            onPullToRefreshListener.onPullToRefresh(this);
        }
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
