/*
 * Feeds a list of DeviceInfo entries into ZoloDeviceCheckedView rows and relays a row's check
 * event, by its position, to one outside OnItemCheckedListener. Each row view gets its own
 * forwarding listener once, when it is created. Every getView call then refills that view's
 * images, name and position.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this list and keeps the caller's reference, so later changes the
	 * caller makes to it show on the next getView.
	 */
	private List<DeviceInfo> items = new ArrayList<DeviceInfo>();
	private OnItemCheckedListener checkListener;
	
	public interface OnItemCheckedListener{
		void onItemChecked(int position);
	}

	public DeviceListAdapter(List<DeviceInfo> items, Context context) {
		this.items = items;
		this.context = context;
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Row ids are just positions, so an id does not stay with an item when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new ZoloDeviceCheckedView(context);
			// The listener reads the row's position when checked, so one per view is enough.
			((ZoloDeviceCheckedView)convertView).setCheckedListener(new ZoloDeviceCheckedView.CheckedListener() {
				
				@Override
				public void onItemChecked(int pos) {
					// setCheckListener has to be called before any row can be checked; until then
					// checkListener is null.
					checkListener.onItemChecked(pos);
				}
			});
		}
		// A recycled convertView is filled again with this position's images, name and position.
		((ZoloDeviceCheckedView)convertView).setDeviceNormalImg(items.get(position).getNormalImage());
		((ZoloDeviceCheckedView)convertView).setDeviceCheckedImg(items.get(position).getCheckedImage());
		((ZoloDeviceCheckedView)convertView).setCheckedImg(SkinHelper.getDrawableByName(WAApplication.instance, 0, "devicemanage_selectspeaker_check"));
		((ZoloDeviceCheckedView)convertView).setDeviceName(items.get(position).getName());
		((ZoloDeviceCheckedView)convertView).setPos(position);
		return convertView;
	}
	
	public void setCheckListener(OnItemCheckedListener checkListener){
		this.checkListener = checkListener;
	}

}
