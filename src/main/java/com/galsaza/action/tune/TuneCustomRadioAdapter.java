package com.galsaza.action.tune;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.model.tunein.TuneCustomRadioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that shows custom radio entries by name, with a checked or unchecked icon for items
 * in edit mode. Rows reuse recycled views through a ViewHolder stored as the view's tag. A tap on
 * a row reports its position to the registered OnItemClickListener.
 */
public class TuneCustomRadioAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	List<TuneCustomRadioItem> items = new ArrayList<TuneCustomRadioItem>();

	/**
	 * Keeps the caller's list itself; the rows change only after notifyDataSetChanged, and a null
	 * list shows zero rows.
	 */
	public void setItems(List<TuneCustomRadioItem> items) {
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

	private Context context;

	public TuneCustomRadioAdapter(Context ctx) {
		context = ctx;
		// Both icons are looked up once here and shared by every row; either may be null.
		defaultIcon = SkinHelper.getDrawable("icon_tunein_02_09_default");
		selectedIcon = SkinHelper.getDrawable("icon_tunein_02_09_select");
	}

	class ViewHolder {
		public View rootView;
		public TextView nameView;
		public ImageView checkedView;
	}

	Drawable defaultIcon = null;
	Drawable selectedIcon = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_custom_radio_tunein, null);

			holder = new ViewHolder();
			holder.rootView = convertView;
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.checkedView = (ImageView) convertView
					.findViewById(R.id.iv_checked);
			// The holder saved as the tag lets recycled rows skip the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TuneCustomRadioItem item = items.get(position);
		holder.nameView.setText(item.name);
		if (item.bEdit) {
			if (item.bChecked) {
				if (selectedIcon != null)
					holder.checkedView.setImageDrawable(selectedIcon);
			} else {
				if (defaultIcon != null)
					holder.checkedView.setImageDrawable(defaultIcon);
			}
		} else {
			// Clearing the image matters because a recycled row may still show an icon from an
			// item that was in edit mode.
			holder.checkedView.setImageDrawable(null);
		}

		// A new listener is set on each bind, so the captured position matches the item now shown
		// in this recycled row.
		holder.rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		return convertView;
	}

	private OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

}
