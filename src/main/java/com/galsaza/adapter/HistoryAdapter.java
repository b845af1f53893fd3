/*
 * Binds a list of search-history requests to rows that show the keyword and a delete icon, reusing
 * row views through a holder stored in the view tag. In normal mode the icon shows the
 * delete-history image, and in edit mode it is cleared. Tapping the icon only passes the row
 * position and the shared list to the registered delete listener. Removing the entry and calling
 * notifyDataSetChanged are left to the caller.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.model.SearchRequest;

import config.ThemeColors;

import java.util.List;

public class HistoryAdapter extends BaseAdapter 
{
	Context context;
	List<SearchRequest> items;
	/**
	 * Null until setDeleteListener is called; icon taps do nothing while it is null.
	 */
	HistoryDeleteListener deleteListener;
	/**
	 * Set only in the constructor, so changing modes means building a new adapter.
	 */
	private boolean editMode;
	
	public boolean isEditMode() {
		return editMode;
	}

	public HistoryAdapter(Context context, List<SearchRequest> items, boolean editMode)
	{
		this.context = context;
		this.items = items;
		this.editMode = editMode;
	}
	
	public List<SearchRequest> getItems()
	{
		return this.items;
	}

	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the position itself, not the SearchRequest; callers wanting the entry use
		// getItems().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	public interface HistoryDeleteListener
	{
		/**
		 * Receives the tapped row's index and the same list instance the adapter holds, so changes
		 * made to that list show after the next refresh.
		 */
		void onDelete(int index, List<SearchRequest> items);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		HistoryViewHolder holder = null;
		if ( view == null )
		{
			holder = new HistoryViewHolder();
		
			view = LayoutInflater.from(this.context).inflate(R.layout.item_menu_history, null);
			holder.icon = (ImageView)view.findViewById(R.id.vicon);
			holder.titleText = (TextView)view.findViewById(R.id.vtitle);
			
			view.setTag(holder);
		}
		else 
		{
			holder = (HistoryViewHolder) view.getTag();
		}
		
		SearchRequest item = this.items.get(position);
		
		if ( !editMode )
		{
			holder.icon.setImageResource(R.drawable.select_icon_search_del_history);
		}
		else 
		{
			holder.icon.setImageDrawable(null);
		}
		
		holder.titleText.setText(item.keyword);
		
		view.setBackgroundColor(ThemeColors.backgroundColor);
		holder.titleText.setTextColor(ThemeColors.primaryTextColor);
		
		// A new listener is attached on every bind because recycled rows move between positions;
		// this keeps the reported index equal to the row now shown.
		holder.icon.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if ( deleteListener != null )
				{
					deleteListener.onDelete(position, items);
				}
			}
		});

		return view;
	}
	
	class HistoryViewHolder
	{
		public ImageView icon;
		public TextView titleText;
	}
	
	public void setDeleteListener(HistoryDeleteListener listener)
	{
		this.deleteListener = listener;
	}
}
