/*
 * Backs the help list: it reports as many rows as the given list holds and binds each row's name
 * into a recycled title view. Row clicks go to the single registered OnItemClickListener along
 * with the row position.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pure.discovr.R;

import java.util.ArrayList;
import java.util.List;

public class HelpMainAdapter extends BaseAdapter {
	Context context;
	List<HelpMainItem> items = new ArrayList<HelpMainItem>();
	OnItemClickListener listener;
	public HelpMainAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy; a null list gives a count of zero.
	 */
	public void setItems(List<HelpMainItem> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row view is inflated only when no recycled one is given, and its holder is stored as
		// the tag so later reuse skips the view lookups.
		if(convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_help_main, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			
			holder.rowView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		HelpMainItem item = items.get(position);
		holder.titleText.setText(item.name);
		// The click listener is replaced on each bind, so a recycled row reports its current
		// position.
		holder.rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		return convertView;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener)  {
		this.listener = listener;
	}
	
	public interface OnItemClickListener {
		void onItemClick(int position);
	}
	
	class ViewHolder {
		TextView titleText;
		View rowView;
	}
	
}
