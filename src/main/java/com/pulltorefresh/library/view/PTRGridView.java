/*
 * A pull-to-refresh grid: it builds the GridView and reports the grid's ends through
 * AdapterViewEnds. Its adapter and click methods pass straight to the grid.
 */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/** A grid that can be pulled to refresh. */
public class PTRGridView extends PullToRefreshBase<GridView> {

    public PTRGridView(Context context) {
        super(context);
    }

    public PTRGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // The grid takes the column and spacing attributes given to this layout.
        GridView grid = new GridView(context, attrs);
        // The grid gets the id android.R.id.list.
        grid.setId(android.R.id.list);
        return grid;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull from the start is ready when the first row is fully shown.
        return AdapterViewEnds.atStart(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // A pull from the end is ready when the last item is fully shown.
        return AdapterViewEnds.atEnd(getRefreshableView());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
