/*
 * Builds a SwipeRefreshLayout holding a RecyclerView in code and fills this frame with it. One
 * loading flag gates both paths: a pull refresh or a scroll to the end sets it before calling the
 * listener, and neither starts while it is set. setPullLoadMoreCompleted clears the flag and hides
 * the spinner, so the owner must call it after every onRefresh or onLoadMore. A layout manager
 * from setLinearLayout or setGridLayout is needed before the RecyclerView shows any items.
 */
package com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A RecyclerView with pull-down refresh and load-more when scrolled to its end. Each is switched
 * on and off on its own; load-more also needs setIsLoadMore(true) (more pages exist). A load
 * started by either lasts until setPullLoadMoreCompleted.
 */
public class PullLoadMoreRecyclerView extends FrameLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private PullLoadMoreListener listener;
    private boolean pushRefreshEnable = true;
    private boolean isLoadMore = true;
    private boolean loading = false;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    /** The constructor that a layout inflates. */
    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts only when there is a listener and nothing is loading.
                if (listener != null && !loading) {
                    loading = true;
                    listener.onRefresh();
                } else {
                    // Otherwise, the spinner that the pull gesture started is turned off at once.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 means the list scrolled down, and canScrollVertically(1) is false at the
                // bottom. Load-more shows no spinner, and it fires only on a scroll, not when the
                // list merely rests at its end.
                if (dy > 0 && !view.canScrollVertically(1) && pushRefreshEnable && isLoadMore && !loading
                        && listener != null) {
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setGridLayout(int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        // Disabling the SwipeRefreshLayout stops the pull gesture, so onRefresh cannot fire.
        swipeRefreshLayout.setEnabled(enable);
    }

    public void setPushRefreshEnable(boolean enable) {
        this.pushRefreshEnable = enable;
    }

    /** Whether further pages exist to load. */
    public void setIsLoadMore(boolean isLoadMore) {
        // false stops load-more at the bottom; pull refresh is unaffected.
        this.isLoadMore = isLoadMore;
    }

    public void setPullLoadMoreCompleted() {
        // Without this call, loading stays true and neither refresh nor load-more fires again.
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }
}
