/*
 * Lists scanned access points. Each row shows a signal icon chosen by auth and rssi, and the SSID
 * decoded from hex. The row at selectedPosition gets white text on
 * ThemeColors.selectedBackgroundColor. A tap only reports its position to ApSelectListener; the
 * adapter never changes selectedPosition itself. To move the highlight, the caller calls
 * setSelectedPosition and then refreshes the list.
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.utils.ByteStringUtils;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FabriqApAdapter extends BaseAdapter {

	public interface ApSelectListener {
		void onSelected(int pos);
	}
	
	Context context;
	String ssid = null;
	List<ApInfo> wifiList = new ArrayList<>();
	/**
	 * -1 matches no row, because positions start at 0.
	 */
	private int selectedPosition = -1;
	ApSelectListener selectListener = null;

	public FabriqApAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return wifiList.size();
	}

	@Override
	public Object getItem(int position) {
		return wifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
	
	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ApViewHolder holder = null;
		if (view == null) {
			holder = new ApViewHolder();
			view = LayoutInflater.from(context)
					.inflate(R.layout.item_fabriq_connect_ap, null);
			holder.levelIcon = (ImageView) view.findViewById(R.id.wifi_level);
			holder.nameText = (TextView) view.findViewById(R.id.wifi_name);
			view.setTag(holder);
		} else {
			holder = (ApViewHolder) view.getTag();
		}

		ApInfo ap = wifiList.get(position);
		// An auth of exactly "NONE" uses the open icon set; any other value uses the lock set.
		// rssi picks one of four levels: below 25, below 60, below 90, and otherwise. For example,
		// rssi 70 gives level 3.
		if (ap.auth.equals("NONE")) {
			if (ap.rssi < 25) {
				holder.levelIcon.setBackgroundResource(R.drawable.icon_wifi_open_1);
			} else if (ap.rssi < 60) {
				holder.levelIcon.setBackgroundResource(R.drawable.icon_wifi_open_2);
			} else if (ap.rssi < 90) {
				holder.levelIcon.setBackgroundResource(R.drawable.icon_wifi_open_3);
			} else {
				holder.levelIcon.setBackgroundResource(R.drawable.icon_wifi_open_4);
			}
		} else {
			if (ap.rssi < 25) {
				holder.levelIcon.setBackgroundResource(R.drawable.icon_wifi_lock_1);
			} else if (ap.rssi < 60) {
				holder.levelIcon.setBackgroundResource(R.drawable.icon_wifi_lock_2);
			} else if (ap.rssi < 90) {
				holder.levelIcon.setBackgroundResource(R.drawable.icon_wifi_lock_3);
			} else {
				holder.levelIcon.setBackgroundResource(R.drawable.icon_wifi_lock_4);
			}
		}
		// SSIDs are stored as hex strings and are decoded only for display.
		holder.nameText.setText(ByteStringUtils.hexToText(ap.ssid));

		holder.levelIcon.setVisibility(View.VISIBLE);
		// Both branches set the text and background colors, so a recycled row does not keep an old
		// highlight.
		if (selectedPosition == position) {
			holder.nameText.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
			view.setBackgroundColor(ThemeColors.selectedBackgroundColor);
		} else {
			holder.nameText.setTextColor(ThemeColors.listTextColor);
			view.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.transparent));
		}
		
		// A new listener is made on each bind so it captures this row's final position. The null
		// check runs at tap time.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectListener != null) {
					selectListener.onSelected(position);
				}
			}
		});

		return view;
	}
	
	public void setSelectListener(ApSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public List<ApInfo> getWifiList() {
		return wifiList;
	}

	public void setWifiList(List<ApInfo> wifiList) {
		// Replaces the list reference only. The caller must call notifyDataSetChanged to redraw.
		this.wifiList = wifiList;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public final class ApViewHolder {
		public TextView nameText;
		public ImageView levelIcon;
	}
}
