/*
 * A pull-to-refresh list: it builds the ListView and reports the list's ends through
 * AdapterViewEnds. Its adapter, click and scroll methods pass straight to the list.
 */
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A list that can be pulled to refresh. */
public class PTRListView extends PullToRefreshBase<ListView> {

    public PTRListView(Context context) {
        super(context);
    }

    public PTRListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list is made without the layout's attributes, so the attributes given in XML do not
        // reach it.
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        return list;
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

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
