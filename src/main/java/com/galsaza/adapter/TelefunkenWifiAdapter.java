/*
 * Lists access points for a Wi-Fi picker. Each row shows a lock icon for any auth other than
 * "NONE", a signal icon from four rssi bands, and the decoded SSID. A check mark appears on each
 * row whose decoded, quote-trimmed SSID equals the one given to setSsid. The adapter has no click
 * handling, so the check mark depends only on the ssid field.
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

import java.util.ArrayList;
import java.util.List;

public class TelefunkenWifiAdapter extends BaseAdapter {

	Context context;
	/**
	 * Holds a hex-encoded SSID, like ApInfo.ssid, since both go through hexToText before they are
	 * compared.
	 */
	String ssid = null;
	List<ApInfo> wifiList = new ArrayList<>();

	public TelefunkenWifiAdapter(Context context) {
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
		TelefunkenViewHolder holder = null;
		if (view == null) {
			holder = new TelefunkenViewHolder();
			view = LayoutInflater.from(context)
					.inflate(R.layout.item_wifi_config_telefunken, null);
			holder.levelIcon = (ImageView)view.findViewById(R.id.wifi_level);
			holder.nameText = (TextView) view.findViewById(R.id.wifi_name);
			holder.checkedIcon = (ImageView) view.findViewById(R.id.wifi_checked);
			holder.lockIcon = (ImageView) view.findViewById(R.id.iv_lock);
			view.setTag(holder);
		} else {
			holder = (TelefunkenViewHolder) view.getTag();
		}

		ApInfo info = wifiList.get(position);
		bindSecureIcon(info, holder);
		holder.nameText.setText(ByteStringUtils.hexToText(info.ssid));

		holder.levelIcon.setVisibility(View.VISIBLE);
		// Reset on every bind so a recycled row does not keep an old check mark. INVISIBLE keeps
		// the icon's space, so row layout does not shift.
		holder.checkedIcon.setVisibility(View.INVISIBLE);
		String check = ByteStringUtils.hexToText(ssid);
		String text = ByteStringUtils.hexToText(info.ssid);
		// Both sides go through the same decode and trimQuotes steps before the strings are
		// compared.
		if (WAApplication.trimQuotes(check).equals(WAApplication.trimQuotes(text))) {
			holder.checkedIcon.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	private void bindSecureIcon(ApInfo info, TelefunkenViewHolder holder) {
		if (info.auth.equals("NONE")) {
			holder.lockIcon.setVisibility(View.GONE);
		} else {
			holder.lockIcon.setVisibility(View.VISIBLE);
		}
		// The bands are below 25, below 60, below 90, and otherwise. For example, rssi 10 gets the
		// 015 drawable and rssi 95 gets the 012 drawable.
		if (info.rssi < 25) {
			holder.levelIcon.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_015_an);
		} else if (info.rssi < 60) {
			holder.levelIcon.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_014_an);
		} else if (info.rssi < 90) {
			holder.levelIcon.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_013_an);
		} else {
			holder.levelIcon.setBackgroundResource(R.drawable.deviceaddflow_selectwifi_012_an);
		}
	}

	public List<ApInfo> getWifiList() {
		return wifiList;
	}

	public void setWifiList(List<ApInfo> wifiList) {
		this.wifiList = wifiList;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public final class TelefunkenViewHolder {
		public TextView nameText;
		public ImageView levelIcon;
		public ImageView lockIcon;
		public ImageView checkedIcon;
	}
}
