/*
 * Swaps a RecyclerView with an empty view while its adapter has no items. A single observer
 * follows the current adapter: setAdapter moves it from the old adapter to the new one. Each
 * change, insert or remove event recomputes which of the two views is visible, as do setEmptyView
 * and setEmptyViewVisible.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/** A recycler view that shows a given empty view in its place while its adapter has no items. */
public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;
    private boolean emptyViewVisible = true;

    /**
     * Range-changed and moved events are not handled, since neither changes the item count.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // The old adapter is detached so its later changes no longer toggle the views.
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /** With false the empty view stays hidden even while there are no items. */
    public void setEmptyViewVisible(boolean visible) {
        this.emptyViewVisible = visible;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        // A missing adapter counts as empty.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        // Exactly one of the two views is shown. With emptyViewVisible false, the list always
        // shows, even when empty.
        emptyView.setVisibility(empty && emptyViewVisible ? View.VISIBLE : View.GONE);
        setVisibility(empty && emptyViewVisible ? View.GONE : View.VISIBLE);
    }
}
