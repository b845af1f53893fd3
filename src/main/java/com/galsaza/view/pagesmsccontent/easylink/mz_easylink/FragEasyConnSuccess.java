/*
 * Shows the connection success step, with a speaker image chosen by the device's project id and
 * the device name in the headline. On Next, a device whose name is blank or equals its SSID goes
 * to AliasSettingActivity for a result. For other devices the flow either closes or checks the
 * Alexa login. onActivityResult, checkAlexaLogin and the AlexaActions callback lead to
 * showAlexaReadyInfo, which replaces this step in the host frame. The code shares the static
 * LinkDeviceAddActivity.stepCounter and AliasSettingActivity.currentDevice, and
 * WAApplication.instance.selectedDevice. Async callbacks post their UI work through handler.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaLoginResult;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

public class FragEasyConnSuccess extends FragEasyLinkBackBase {

	View rootView;
	private TextView successText;
	private TextView labelView;
	private ImageView speakerIcon;
	/**
	 * The Handler is bound to the Looper of the thread that builds the fragment. The Alexa
	 * callbacks post through it so that fragment replacement runs on that thread.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_conn_success, null);
		}
		initView();
		bindListeners();
		initData();
		setupStepButtons(rootView);
		return rootView;
	}

	public void initView() {
		successText = (TextView)rootView.findViewById(R.id.tv_suc_txt);
		labelView = (TextView)rootView.findViewById(R.id.tv_label1);
		speakerIcon = (ImageView)rootView.findViewById(R.id.iv_speaker_icon);

		if (labelView != null) {
			labelView.setText(SkinHelper.lookupString("Select the room where this speaker is located in the next screen"));
		}

		// A result of 0 means the skin has no such array. The whole block is then skipped: no
		// image, headline, nav-button text or visibility is set, and the layout defaults stay.
		int resId = SkinHelper.getArrayIdOrZero("varo_speaker_img_array");
		if (resId > 0) {
			TypedArray typedArray = WAApplication.instance.getResources().obtainTypedArray(resId);
			int len = typedArray.length();

			int[] imgResList = new int[len];

			// Each entry becomes a drawable id. An entry that is not a resource yields 0.
			for (int i = 0; i < len; i++) {
				imgResList[i] = typedArray.getResourceId(i, 0);
			}

			// The TypedArray must not be read after recycle, which is why the ids are copied into
			// imgResList first.
			typedArray.recycle();

			// Stays empty when there is no selected device, so the headline is formatted with an
			// empty name.
			String tmpName = "";
			DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();
			if (deviceItem != null) {
				tmpName = deviceItem.Name;
				// pick the speaker image index from the device's project id
				if (deviceItem.project != null) {
					if (deviceItem.project.equals("JunLan02013")) {
						LinkDeviceAddActivity.stepCounter = 0;
					} else if (deviceItem.project.equals("JunLan07015")) {
						LinkDeviceAddActivity.stepCounter = 1;
					} else if (deviceItem.project.equals("JunLan03012")) {
						LinkDeviceAddActivity.stepCounter = 2;
					}
				}
			}

			// stepCounter is static, so a project id that matches none of the three keeps whatever
			// value an earlier run left. For example, project JunLan07015 sets it to 1 and shows
			// imgResList[1]. The index must be below len, or this throws
			// ArrayIndexOutOfBoundsException.
			speakerIcon.setBackgroundResource(imgResList[LinkDeviceAddActivity.stepCounter]);
			// The skin string must contain one %s, which String.format fills with tmpName.
			successText.setText(String.format(SkinHelper.lookupString("%s SPEAKER HAS BEEN SUCCESSFULLY CONNECTED!"), tmpName));

			setPrevButtonText(rootView, SkinHelper.lookupString("adddevice_BACK").toUpperCase());
			setNextButtonText(rootView, SkinHelper.lookupString("adddevice_Next").toUpperCase());
			setPrevButtonVisible(rootView, false);
			setTitleShown(rootView, false);
			setNextButtonVisible(rootView, true);
		}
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
		super.onNextClicked();

		DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();

		if (deviceItem != null) {
			// A device counts as unnamed when its name trims to empty, for example "  ", or still
			// equals ssidName. Name must not be null, because trim is called on it.
			if (deviceItem.Name.trim().length() == 0 || deviceItem.Name.equals(deviceItem.ssidName)) {
				AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", deviceItem);

				Intent tmpIntent = new Intent(getActivity(), AliasSettingActivity.class);
				tmpIntent.putExtra("fromWPS", "fromWPS");
				// Request code 1 is the only one that onActivityResult continues from.
				startActivityForResult(tmpIntent, 1);
			} else {
				// From here the code uses the app-wide selected device, not the activity's
				// selected device used above.
				DeviceItem curDevice = WAApplication.instance.selectedDevice;
				if (curDevice != null) {
					AppLogger.log("AMAZON-ALEXA", "deviceItem.Name: " + curDevice.Name + "   " + curDevice.devStatus.alexa_ver);

					// A blank alexa_ver or a false alexaEnabled closes the flow. When curDevice is
					// null, nothing happens and the screen stays.
					if (StringUtils.isBlank(WAApplication.instance.selectedDevice.devStatus.alexa_ver) || !AppConfig.alexaEnabled) {
						getActivity().finish();
					} else {
						checkAlexaLogin(curDevice);
					}
				}
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 2 continues. Every other pair closes the activity. With
		// code 2, data must be non-null, because hasExtra is called on it.
		if (requestCode == 1 && resultCode == 2) {
			if (data.hasExtra("Alexa")) {
				DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getSelectedDevice();
				// If the activity has no selected device, nothing happens and the screen stays
				// open.
				if (deviceItem != null) {
					checkAlexaLogin(deviceItem);
				}
			} else {
				getActivity().finish();
			}
		} else {
			getActivity().finish();
		}
	}

	private void checkAlexaLogin(final DeviceItem deviceItem){
		// The loading dialog shows until the async call answers. Both callbacks hide it.
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
		AlexaActions.getUserInfo(deviceItem, "ALEXA", new AlexaActions.AlexaCallback() {
			@Override
			public void onSuccess2(final AlexaLoginResult loginResult) {
				// The dialog is hidden before posting. Inside the runnable, msg "login" opens the
				// ready-info step as logged in and "not login" opens it as logged out. Any other
				// msg leaves this screen showing. msg must be non-null.
				WAApplication.instance.showLoading(getActivity(), false, null);
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (loginResult.msg.equals("login")) {
								showAlexaReadyInfo(deviceItem, true);
							} else if (loginResult.msg.equals("not login")) {
								showAlexaReadyInfo(deviceItem, false);
							}
						}
					});
				}
			}

			@Override
			public void onError(int errorCode, Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// An error is treated as not logged in. The ready-info step still opens,
						// and a failure toast follows.
						showAlexaReadyInfo(deviceItem, false);
						WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("adddevice_Fail"));
						WAApplication.instance.showLoading(getActivity(), false, null);
					}
				});
			}
		});
	}

	private void showAlexaReadyInfo(DeviceItem deviceItem, boolean loggedIn) {
		FragAmazonAlexaReadyInfo readyInfo = new FragAmazonAlexaReadyInfo();
		DataInfo dataInfo = new DataInfo();
		dataInfo.deviceItem = deviceItem;
		// The ready-info fragment gets the host's frame id, the container it is placed in.
		dataInfo.frameId = R.id.vlink_add_frame;
		readyInfo.setDataInfo(dataInfo);
		readyInfo.setLoggedIn(loggedIn);
		readyInfo.setContinueFlow(true);
		((LinkDeviceAddActivity) getActivity()).replaceFragment(readyInfo, false);
	}

	private void refreshState() {
	}
}
