/*
 * Lists access points for Wi-Fi setup. When AppConfig.showLockIcon is on, bindSecureIcon shows a
 * separate lock icon and one neutral signal icon set. When it is off, the signal icon comes from
 * the open or lock set according to auth and rssi. The check mark is first set by comparing the
 * decoded SSID with the ssid field. It is then overwritten by the selectedPosition test, so only
 * the selected row ends up checked.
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

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class WifiConfigAdapter extends BaseAdapter {

	Context context;
	String ssid = null;
	List<ApInfo> wifiList = new ArrayList<>();
	/**
	 * -1 matches no row, so no check mark is shown until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	
	public WifiConfigAdapter(Context context) {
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

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		WifiViewHolder holder = null;
		if (view == null) {
			holder = new WifiViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_wifi_config_new_ui, null);
			holder.levelIcon = (ImageView) view.findViewById(R.id.wifi_level);
			holder.nameText = (TextView) view.findViewById(R.id.wifi_name);
			holder.checkedIcon = (ImageView) view.findViewById(R.id.wifi_checked);
			// The check image is set once at inflate time because it is the same on every row.
			holder.checkedIcon.setImageResource(R.drawable.icon_wifi_check);
			// lockIcon is looked up only while the flag is on and is null otherwise.
			// bindSecureIcon uses it under the same flag, so the flag must not change between
			// inflating a row and binding it.
			if (AppConfig.showLockIcon) {
				holder.lockIcon = (ImageView) view.findViewById(R.id.iv_lock);
			}
			view.setTag(holder);
		} else {
			holder = (WifiViewHolder) view.getTag();
		}
		
		// This color is overwritten later in getView by the selection colors.
		holder.nameText.setTextColor(ThemeColors.listTextColor);

		ApInfo info = wifiList.get(position);
		// The branch on auth matters only when the flag is off. With the flag on, both branches
		// call bindSecureIcon, which checks auth itself.
		if (info.auth.equals("NONE")) {
			if (AppConfig.showLockIcon) {
				bindSecureIcon(info, holder, position);
			} else {
			// The bands are below 25, below 60, below 90, and otherwise. For example, rssi 59
			// gives the level-2 icon.
			if (info.rssi < 25) {
				holder.levelIcon.setImageResource(R.drawable.icon_wifi_open_1);
			} else if (info.rssi < 60) {
				holder.levelIcon.setImageResource(R.drawable.icon_wifi_open_2);
			} else if (info.rssi < 90) {
				holder.levelIcon.setImageResource(R.drawable.icon_wifi_open_3);
			} else {
				holder.levelIcon.setImageResource(R.drawable.icon_wifi_open_4);
			}
		}
		} else {
			if (AppConfig.showLockIcon) {
				bindSecureIcon(info, holder, position);
			} else {
			if (info.rssi < 25) {
				holder.levelIcon.setImageResource(R.drawable.icon_wifi_lock_1);
			} else if (info.rssi < 60) {
				holder.levelIcon.setImageResource(R.drawable.icon_wifi_lock_2);
			} else if (info.rssi < 90) {
				holder.levelIcon.setImageResource(R.drawable.icon_wifi_lock_3);
			} else {
				holder.levelIcon.setImageResource(R.drawable.icon_wifi_lock_4);
			}
		}
		}
		holder.nameText.setText(ByteStringUtils.hexToText(info.ssid));

		holder.levelIcon.setVisibility(View.VISIBLE);
		// Reset on every bind so a recycled row does not keep an old check mark.
		holder.checkedIcon.setVisibility(View.INVISIBLE);
		String check = ByteStringUtils.hexToText(ssid);
		String text = ByteStringUtils.hexToText(info.ssid);
		if (WAApplication.trimQuotes(check).equals(WAApplication.trimQuotes(text))) {
			holder.checkedIcon.setVisibility(View.VISIBLE);
		}
		
		// Both colors use the same white resource, so selection changes only the check mark and
		// not the text color.
		int highColor = context.getResources().getColor(R.color.white);
		int defColor = context.getResources().getColor(R.color.white);
		// This sets the check mark's visibility again, replacing the result of the SSID comparison
		// above for every row.
		if (position == selectedPosition) {
			holder.nameText.setTextColor(highColor);
			holder.checkedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setTextColor(defColor);
			holder.checkedIcon.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	private void bindSecureIcon(ApInfo info, WifiViewHolder holder, int position) {
		if (info.auth.equals("NONE")) {
			holder.lockIcon.setVisibility(View.GONE);
		} else {
			holder.lockIcon.setVisibility(View.VISIBLE);
		}
		if (holder.lockIcon != null) {
			holder.lockIcon.setImageResource(R.drawable.deviceaddflow_selectwifi_011_an);
		}
		// Starts from the strongest-signal icon (rssi 90 and above) and moves to a weaker one per
		// band. For example, rssi 30 gives the 014 drawable.
		int id = R.drawable.deviceaddflow_selectwifi_012_an;
		if (info.rssi < 25) {
			id = R.drawable.deviceaddflow_selectwifi_015_an;
		} else if (info.rssi < 60) {
			id = R.drawable.deviceaddflow_selectwifi_014_an;
		} else if (info.rssi < 90) {
			id = R.drawable.deviceaddflow_selectwifi_013_an;
		}
		holder.levelIcon.setImageResource(id);
	}
	
	public List<ApInfo> getWifiList() {
		return wifiList;
	}

	public void setWifiList(List<ApInfo> wifiList) {
		// Replaces the list reference only. The caller must call notifyDataSetChanged to redraw.
		this.wifiList = wifiList;
	}

	/**
	 * @param ssid
	 *            the ssid to set
	 */
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
	
	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	public final class WifiViewHolder {
		public TextView nameText;
		public ImageView levelIcon;
		public ImageView lockIcon;
		public ImageView checkedIcon;
	}
}
