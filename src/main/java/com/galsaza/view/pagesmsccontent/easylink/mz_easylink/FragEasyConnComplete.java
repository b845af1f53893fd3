/*
 * Shows the last screen of the stereo connection. On Next it passes the selected device to the
 * alias-setting screen and closes the host activity. onCreateView keeps one inflated rootView and
 * fills the two labels from skin strings. It hides the prev button and the title, then attaches
 * the step buttons through the base class, which sends next-button clicks to onNextClicked. The
 * host must be a LinkDeviceAddActivity, because onNextClicked casts getActivity() to that type.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyConnComplete extends FragEasyLinkBackBase {

	/**
	 * Inflated only once and then reused, so a view that comes back from the back stack refills
	 * the same view tree.
	 */
	View rootView;
	TextView headlineView;
	TextView bodyView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_conn_complete, null);
		}
		initView();
		bindListeners();
		initData();
		// This must run after inflation, because it looks up the prev and next buttons in rootView
		// and attaches the listeners that call onPrevClicked and onNextClicked.
		setupStepButtons(rootView);
		return rootView;
	}

	public void initView() {
		headlineView = (TextView)rootView.findViewById(R.id.tv_label1);
		bodyView = (TextView)rootView.findViewById(R.id.tv_label2);

		if (headlineView != null) {
			headlineView.setText(SkinHelper.lookupString("CONNECTION COMPLETE"));
		}

		if (bodyView != null) {
			bodyView.setText(SkinHelper.lookupString("Stereo connection complete Your two speakers will now play stereo sound"));
		}

		setPrevButtonText(rootView, SkinHelper.lookupString("adddevice_BACK").toUpperCase());
		setNextButtonText(rootView, SkinHelper.lookupString("adddevice_Next").toUpperCase());
		setPrevButtonVisible(rootView, false);
		setTitleShown(rootView, false);
		setNextButtonVisible(rootView, true);
	}

	public void bindListeners() {
	}

	public void initData() {
		refreshState();
	}

	@Override
	public void onPrevClicked() {
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onNextClicked() {
		// This calls goNext, which this class does not override and the base leaves empty.
		super.onNextClicked();
		DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();
		
		// With no selected device, Next does nothing beyond the base call, and the activity stays
		// open.
		if(deviceItem != null){
			// Set through a static field before the intent starts, so the alias screen finds the
			// wrapped device there.
			AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", deviceItem);

			Intent tmpIntent = new Intent(getActivity(), AliasSettingActivity.class);
			tmpIntent.putExtra("fromWPS", "fromWPS");
			startActivity(tmpIntent);
			
			// Finished after startActivity, so Back in the alias screen does not return to this
			// flow.
			getActivity().finish();
			
		}
	}

	private void refreshState() {
	}
	
}
