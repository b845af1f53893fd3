/*
 * Android fragment for the last page of the add-device wizard: it shows a success message and a
 * Finish button that calls goNext. If the device chosen in LinkDeviceAddActivity has a blank name
 * or a name equal to its SSID, goNext closes the wizard and opens AliasSettingActivity so the user
 * can name it. Otherwise it only finishes the wizard activity through ActivityStack.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.ActivityStack;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragEasyLinkSuccess_Telefunken extends FragEasyLinkBackBase {
	View rootView;
	Button finishButton;
	TextView successText;

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		// Inflates the page once; a kept view is detached from its old parent before it is
		// returned again.
		if (this.rootView == null) {
			this.rootView = arg0.inflate(R.layout.frag_link_success, null);
		} else if (this.rootView.getParent() != null) {
			((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
		}

		setupState();
		initViews();
		setListeners();
		initData();
		return rootView;
	}

	private void setupState() {
	}

	public void initViews() {
		this.successText = (TextView) this.rootView.findViewById(R.id.txt_dev_add_success);
		// Only the text view is null-checked; finishButton is used without a check, so the layout
		// must contain it.
		if (this.successText != null) this.successText.setText(SkinHelper.lookupString("Add device successfully"));
		finishButton = (Button) this.rootView.findViewById(R.id.veasy_link_next);
		finishButton.setText(SkinHelper.lookupString("adddevice_Finish"));
	}

	public void setListeners() {
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goNext();
			}
		});
	}

	public void initData() {
		resetState();
	}

	@Override
	public void goNext() {
		super.goNext();

		// With no selected device, Finish does nothing beyond the base handling.
		DeviceItem device = ((LinkDeviceAddActivity) this.getActivity()).getSelectedDevice();
		if (device != null) {
			// A default name is one that is blank after trimming (for example "  ") or one equal
			// to the SSID.
			if (device.Name.trim().length() == 0 || device.Name.equals(device.ssidName)) {
				// Device still has its default name: let the user set one
				AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", device);
				this.getActivity().finish();
				Intent intent = new Intent(this.getActivity(), AliasSettingActivity.class);
				intent.putExtra("fromWPS", "fromWPS");
				this.startActivity(intent);
				this.getActivity().overridePendingTransition(R.anim.push_right_in, 0);
			} else {
				// A device that already has a custom name only closes the wizard.
				ActivityStack.getInstance().finishActivity(this.getActivity());
			}

		}

	}

	private void resetState() {
	}
}
