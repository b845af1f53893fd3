/*
 * Android fragment for one step of the device-add wizard: the user joins the device's own Wi-Fi
 * network through system settings, and the page then waits for that device. Each resume checks
 * WifiHelper.isConnectedToDevice. When it is true, the current SSID and IP are stored in
 * WAApplication.instance.tempDevice and in LinkDeviceAddActivity's static fields, and Next is
 * shown. Otherwise the Wi-Fi settings button is shown instead. Next starts WaitConnectThread,
 * which polls DeviceRegistry for a device whose SSID matches LinkDeviceAddActivity.lastLoaderTag.
 * On a match it moves the wizard to LINK_SET_CONNECT_NETWORK; if none appears in time, it shows an
 * offline toast.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.WifiInfoUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragEasyLinkDeviceWiFiSetting_Telefunken extends FragEasyLinkBackBase {
	private View rootView = null;
	private Button wifiSettingsButton = null;
	TextView wifiHintText1;
	TextView wifiHintText2;

	public FragEasyLinkDeviceWiFiSetting_Telefunken() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		// Inflates the page once; a view kept from an earlier pass is detached so it can be
		// returned again without an "already has a parent" error.
		if (this.rootView == null) {
			// Inflated without a parent; the container attaches the returned view when the
			// fragment is shown.
			this.rootView = arg0.inflate(R.layout.frag_link_dev_wifi_setting_new, null);
		} else if (this.rootView.getParent() != null) {
			((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
		}

		// initViews must run first because setListeners and onResume use wifiSettingsButton, which
		// only initViews looks up.
		initViews();
		setListeners();
		initData();
		setupNavButtons(rootView);
		return rootView;
	}

	@Override
	protected boolean shouldTranslateHeader() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Checked on every resume, so coming back from system settings re-evaluates the
		// connection.
		if (WifiHelper.isConnectedToDevice()) {
			setNextShown(rootView, true);
			setNextText(rootView,
					SkinHelper.lookupString("adddevice_Next"));
			wifiSettingsButton.setVisibility(View.INVISIBLE);
			setBackVisible(rootView, true);
			setNextVisible(rootView, true);
			// Remember the network the phone is currently joined to as the device being set up
			WAApplication.instance.tempDevice = new DeviceItem();
			// IP comes from the current Wi-Fi connection info through WifiInfoUtils.
			String localIp = WifiInfoUtils.getIpAddress(getActivity());
			WAApplication.instance.tempDevice.IP = localIp;
			// trimQuotes strips the quotes Android wraps around SSIDs, so "\"MySpeaker\"" becomes
			// MySpeaker; lastLoaderTag is the value WaitConnectThread matches registry entries
			// against.
			String ssid = WAApplication.trimQuotes(WifiHelper.getConnectionInfo2().getSSID());
			WAApplication.instance.tempDevice.ssidName = ssid;
			WAApplication.instance.tempDevice.Name = ssid;
			LinkDeviceAddActivity.lastLoaderTag = ssid;
			LinkDeviceAddActivity.pendingSsid = ssid;
		} else {
			// Next stays hidden until the user returns while connected to the device network.
			setNextVisible(rootView, false);
			wifiSettingsButton.setVisibility(View.VISIBLE);
		}
	}

	public void initViews() {
		wifiSettingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);
		wifiHintText1 = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);
		wifiHintText2 = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_2);

		wifiHintText2.setText(SkinHelper.lookupString("adddevice_Then__come_back_to_this_App_"));
		String wifiHint1_full = String.format(SkinHelper.lookupString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), SkinHelper.lookupString("Device_name_header"));
		wifiHintText1.setText(wifiHint1_full);
		// Back and Next start hidden; onResume decides what to reveal.
		setBackVisible(rootView, false);
		setNextVisible(rootView, false);
	}

	public void setListeners() {

		this.wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system Wi-Fi screen; on return, onResume runs the connection check
				// again.
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				FragEasyLinkDeviceWiFiSetting_Telefunken.this.startActivity(intent);
			}
		});
	}

	public void initData() {
	}

	@Override
	public void goBack() {
		// After the base handling, the wizard jumps back to the device configuration step.
		super.goBack();
		((LinkDeviceAddActivity) this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
	}

	@Override
	public void goNext() {
		super.goNext();
		// The loading dialog stays up until WaitConnectThread hides it on a match or on timeout.
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
		// Each call starts a separate polling thread.
		new WaitConnectThread().start();

	}

	// Polls the device list until the device shows up or the wait times out
	class WaitConnectThread extends Thread {
		boolean finished = false;
		/**
		 * With 15 s and 2 s steps, the registry is checked at about 2, 4 … 14 s (seven checks); on
		 * the eighth wake the budget reaches -1000 and the wait fails.
		 */
		int tmrTimeout = 1000 * 15;
		int tmrTimeoutDt = 1000 * 2;

		@Override
		public void run() {
			super.run();
			while (!finished) {
				try {
					// An interrupt is only logged; the step is still counted against the budget.
					Thread.sleep(tmrTimeoutDt);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				tmrTimeout = tmrTimeout - tmrTimeoutDt;
				if (tmrTimeout <= 0) {
					finished = true;
					// These calls run on the worker thread, not the UI thread.
					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Speaker is offline,configure failure"));
					return;
				}
				DeviceItem device = null;
				for (DeviceItem item : DeviceRegistry.getInstance().getAllDevices()) {
					// The first registry entry whose SSID (quotes trimmed) equals the stored tag
					// wins.
					if (WAApplication.trimQuotes(item.ssidName).equals(LinkDeviceAddActivity.lastLoaderTag)) {
						device = item;
						break;
					}
				}
				if (device != null) {
					WAApplication.instance.tempDevice = device;
					// Stops quietly if the fragment is no longer attached to an activity.
					if (getActivity() == null) return;
					// Gives this worker thread a message loop so the UI helpers can run here;
					// Looper.loop blocks until the looper quits, so finished is set only after
					// that happens.
					Looper.prepare();
					WAApplication.instance.showLoading(getActivity(), false, null);
					((LinkDeviceAddActivity) FragEasyLinkDeviceWiFiSetting_Telefunken.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
					Looper.loop();
					finished = true;
				}

			}
		}

	}
}
