/*
 * Tracks which list rows are visible while scrolling and, once scrolling stops, calls onItemIdle
 * for each of them. Subclasses also receive every scroll and state event through the two dispatch
 * methods.
 */
package com.galsaza.adapter;

import android.widget.AbsListView;

public abstract class VisibleItemsScrollListener implements AbsListView.OnScrollListener
{

	private int firstVisible = 0;
	/**
	 * Exclusive end: with first 10 and 5 visible it is 15, so positions 10 to 14 are reported.
	 */
	private int lastVisible = 0;
	
    public abstract void dispatchScrollState(AbsListView view, int scrollState);
    public abstract void dispatchScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    public abstract void onItemIdle(AbsListView view, int position);

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		dispatchScrollState(view, scrollState);
		
		loadVisibleItems(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		firstVisible = firstVisibleItem;
		lastVisible = firstVisibleItem + visibleItemCount;
		
		dispatchScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	private void loadVisibleItems(AbsListView view, int scrollState)
	{
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            // firstVisible advances as rows are reported, so a second idle event with no scroll in
            // between reports nothing.
            while(firstVisible<lastVisible)
            {
            	onItemIdle(view, firstVisible);
            	firstVisible++;
            }
        }
	}	
}
