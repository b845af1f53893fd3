/*
 * Guides the user through moving a device that is in setup mode onto a home Wi-Fi network. Each
 * time the screen resumes, it waits five seconds. If the phone is not joined to the device, it
 * leaves the screen. If it is, it asks the device held in WAApplication.instance.tempDevice for
 * its current network and a scan of nearby access points, and shows these sorted in a selectable
 * list with saved passwords filled in. Continue stores the typed password under the SSID, sends
 * the SSID and password to the device, then polls every three seconds for up to 45 seconds while
 * steering the phone's Wi-Fi toward that SSID. Success or timeout hands control back to
 * LinkDeviceAddActivity through its showStep methods.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.FabriqApAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.PendingTask;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.calvato.WifiUtils;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// Fabriq device Wi-Fi connection screen
public class FragFabriqEasyLinkConnWiFi extends FragEasyLinkBackBase implements View.OnClickListener {
	private View rootView = null;
	View stepBottomView;
	private TextView titleText = null;
	private TextView infoTextOne = null;
	private TextView infoTextTwo = null;
	private TextView selectNetworkText = null;
	private TextView passwordHintText = null;
	private ImageView imageOne = null;
	private ImageView imageTwo = null;
	private ImageView imageThree = null;
	private ImageView imageFour = null;
	private ImageView imageFive = null;
	private Button prevButton = null;
	private Button continueButton = null;
	private EditText passwordEdit = null;
	/**
	 * Remembers passwords keyed by the decoded SSID text; written on Continue and read when a
	 * network is preselected or tapped.
	 */
	private PasswordStore wifiConfigStore;
	private RelativeLayout stepOneLayout = null;
	private RelativeLayout stepTwoLayout = null;
	private ListView networkListView = null;
	/**
	 * Holds the sorted access point list and the selected row; the Continue handler reads both to
	 * decide which network to send.
	 */
	private FabriqApAdapter apAdapter;
	private ToggleButton passwordToggle = null;

	private Resources resources = null;

	/**
	 * Skinned icons for the password visibility toggle, loaded in applySkinImages; either may stay
	 * null, and then the toggle keeps its current background.
	 */
	private Drawable showPasswordIcon = null;
	private Drawable hidePasswordIcon = null;
	
	/**
	 * Used while polling to look up a scan result by SSID when the phone has no saved
	 * configuration for the target network.
	 */
	private WifiConnector scanHelper;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Pan mode keeps the focused password field visible above the soft keyboard without
		// resizing the layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view survives across onCreateView calls, but lookups, helper objects and
		// listeners are rebuilt every time below.
		if ((rootView == null)) {
			rootView = inflater.inflate(R.layout.frag_fabriq_link_conn_wifi, null);
		}
		
		// Order matters: bindListeners needs apAdapter and the views from initViews, and
		// setupLinkText styles the text that initViews has just set.
		initViews();
		bindListeners();
		setupLinkText();

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, including the return from the system Wi-Fi settings, so the
		// connection check repeats after the user switches networks.
		waitForWifiThenConnect();
	}
	
	private void waitForWifiThenConnect() {
		// The list step is shown straight away; the instruction step stays hidden in this flow.
		stepOneLayout.setVisibility(View.GONE);
		stepTwoLayout.setVisibility(View.VISIBLE);
		
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
        // After 5000 ms the phone's link to the device is checked. If it is joined, the network
        // list loads; otherwise message 0 pops this fragment off the back stack.
        handler.postDelayed(new Runnable() 
        {
            @Override
            public void run() 
            {
            	WAApplication.instance.showLoading(getActivity(), false, null);
            	if (WifiHelper.isConnectedToDevice())
            		loadNetworkList();
            	else
            		messageHandler.sendEmptyMessage(0);
            }
        }, 5000);
	}
	
	public void initViews() {
		resources = WAApplication.instance.getResources();
		
		stepBottomView = rootView.findViewById(R.id.easy_link_fabriq_step_btm);
		
		prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
		
		{
			titleText = (TextView) rootView.findViewById(R.id.vtxt_title);
			titleText.setText(SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_setup")));
		}
		
		
		prevButton.setVisibility(View.INVISIBLE);

		stepOneLayout = ((RelativeLayout) rootView.findViewById(R.id.vlayout1));
		imageOne = (ImageView) rootView.findViewById(R.id.vimg1);
		infoTextOne = (TextView) rootView.findViewById(R.id.vtxt11);
		imageTwo = (ImageView) rootView.findViewById(R.id.vimg2);
		imageThree = (ImageView) rootView.findViewById(R.id.vimg3);
		infoTextTwo = (TextView) rootView.findViewById(R.id.vtxt12);
		
		// The device name string fills the format's placeholder; the resulting text is later
		// partly turned into a link by setupLinkText.
		String text = String.format(SkinHelper.lookupString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), SkinHelper.lookupString("Device_name_header"));
		infoTextOne.setText(text);
		infoTextTwo.setText(SkinHelper.lookupString("Return to this App to continue."));
		
		stepTwoLayout = ((RelativeLayout) rootView.findViewById(R.id.vlayout2));
		selectNetworkText = (TextView) rootView.findViewById(R.id.vtxt21);
		networkListView = (ListView) rootView.findViewById(R.id.vlist);
		passwordHintText = (TextView) rootView.findViewById(R.id.vtxt22);
		passwordEdit = (EditText) rootView.findViewById(R.id.vedit21);
		passwordToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
		continueButton = (Button) rootView.findViewById(R.id.vbtn1);
		
		
		passwordEdit.setHint(SkinHelper.lookupString("adddevice_Password"));
		selectNetworkText.setText(SkinHelper.lookupString("Select your Wifi Network."));
		passwordHintText.setText(SkinHelper.lookupString("adddevice_Please_enter_the_password")+"...");
		continueButton.setText(SkinHelper.lookupString("adddevice_Continue").toUpperCase());
		
		// These helpers are created here rather than in field initialisers because they need the
		// attached activity.
		wifiConfigStore = new PasswordStore(getActivity());
		scanHelper = new WifiConnector(getActivity());
		apAdapter = new FabriqApAdapter(getActivity());
	}
	
	/**
	 * A Handler made without a Looper binds to the looper of the thread that constructs the
	 * fragment; delayed steps below run there.
	 */
	Handler	handler = new Handler();

	/**
	 * Only what == 0 is handled: it leaves this screen if the fragment is still attached.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (getActivity() != null)
					getActivity().getSupportFragmentManager()
							.popBackStack();
				break;
			}
		}
	};
	
	
	private void loadNetworkList() {
			// Without a device under setup nothing loads, and the list stays empty, so Continue
			// does nothing.
			if (WAApplication.instance.tempDevice != null) {
				WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
				DeviceCommands.fetchDeviceProperty(WAApplication.instance.tempDevice, new DeviceCommands.PropertyCallback() {
					@Override
					public void onSuccess(final String sender, final DeviceProperty property) {
						// The device reports its current network as hex, so it is decoded before
						// being compared with the scanned SSIDs, which are also decoded.
						final String ssid = ByteStringUtils.hexToText(property.essid);
						DeviceCommands.scanWifiList(WAApplication.instance.tempDevice, new DeviceCommands.WifiListCallback() {
							@Override
							public void onSuccess(String sender, final List<ApInfo> list) {
								// Insert fake AP record at the front if current
								// AP doesn't exist in the list
								{
									boolean exist = false;
									for (int i = 0; i < list.size(); ++i) {
										String s = ByteStringUtils.hexToText(list.get(i).ssid);
										if (ssid.equals(s)) {
											exist = true;
											break;
										}
									}

									// The synthetic record keeps the SSID in hex like the real
									// entries. It is marked OPEN with an empty encry, which
									// fillSavedPassword treats as secured.
									if (!exist) {
										if (ssid != null && ssid.length() > 0) {
											ApInfo ap = new ApInfo();
											ap.ssid = ByteStringUtils.bytesToHex(property.essid);
											ap.bssid = "00:00:00:00:00:01";
											ap.rssi = 100;
											ap.channel = 1;
											ap.auth = "OPEN";
											ap.encry = "";
											
											list.add(0, ap);
										}
									}
								}
								
								List<ApInfo> nList = new ArrayList<ApInfo>();
								for (int i=0; i<list.size(); i++) {
									ApInfo ii = list.get(i);
									ByteStringUtils.hexToText(list.get(i).ssid);
									// Entries whose bssid WifiHelper.isDeviceBssid accepts are
									// dropped, so they are not offered as targets.
									if(!WifiHelper.isDeviceBssid(list.get(i).bssid)) {
										nList.add(ii);
									}
								}
								
								// This produces descending rssi order. On equal rssi, the entry
								// with the greater hex SSID comes first: rssi 60, 80, 80 with
								// SSIDs "41", "42" end as 80/"42", 80/"41", 60/"41". The synthetic
								// record's rssi of 100 places it ahead of any lower rssi.
								ApInfo[] t = nList.toArray(new ApInfo[] {});
								for (int i = 0; i < t.length; i++) {
									for (int j = i; j <= t.length - 1; j++) {
										if (t[i].rssi < t[j].rssi) {
											ApInfo s = t[i];
											t[i] = t[j];
											t[j] = s;
	
										} else if (t[i].rssi == t[j].rssi) {
											if (t[i].ssid.compareTo(t[j].ssid) < 0) {
												ApInfo s = t[j];
												t[j] = t[i];
												t[i] = s;
											}
										}
									}
								}
								// Arrays.asList gives a fixed-size list backed by the sorted
								// array.
								List<ApInfo> finalList = Arrays.asList(t);
	
								apAdapter.setWifiList(finalList);
								apAdapter.setSsid(ssid);
	
								// Preselect the device's current network and fill in its saved password
								String wssid = ssid;
								// If no entry matches the device's current SSID, the first row
								// (strongest signal) stays selected and the password field is left
								// untouched.
								int index = 0;
								for (int i=0; i<(finalList == null ? 0:finalList.size()); i++) {
									String sss = ByteStringUtils.hexToText(finalList.get(i).ssid);
									// Quotes are stripped on both sides so a quoted SSID still
									// matches its bare form.
									if (WAApplication.trimQuotes(wssid).equals(WAApplication.trimQuotes(sss))) {
										index = i;
										String ssid = ByteStringUtils.hexToText(finalList.get(i).ssid);
										String pwd = wifiConfigStore.getPassword(ssid);
										if (pwd == null) pwd = "";
										passwordEdit.setText(pwd);
										break;
									}
								}
								apAdapter.setSelectedPosition(index);
	
								((Activity) (networkListView.getContext())).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										networkListView.setAdapter(apAdapter);
									}
								});
								WAApplication.instance.showLoading(getActivity(), false, null);
							}
							
							@Override
							public void onFailure(Throwable error) {
								WAApplication.instance.showLoading(getActivity(), false, null);
							}
						});
					}

					@Override
					public void onFailure(Throwable error) {
						WAApplication.instance.showLoading(getActivity(), false, null);
					}
				});
			}
	}

	public void bindListeners() {
		passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Switching between visible and hidden password input types; the matching skinned
				// icon is applied only if it was found.
				if(isChecked)
				{
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT+InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					if(null!=showPasswordIcon)
					{
						passwordToggle.setBackgroundDrawable(showPasswordIcon);
					}
				}
				else
				{
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT+InputType.TYPE_TEXT_VARIATION_PASSWORD);
					if(null!=hidePasswordIcon)
					{
						passwordToggle.setBackgroundDrawable(hidePasswordIcon);
					}
				}
				// Focus is requested again and the cursor moved to the end, so typing continues
				// after the toggle.
				passwordEdit.requestFocus();
				passwordEdit.setSelection(passwordEdit.getText().toString().length());
			}
		});

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		apAdapter.setSelectListener(new FabriqApAdapter.ApSelectListener() {
			@Override
			public void onSelected(int index) {
				// Selecting a row updates the highlight and may replace the typed password with
				// the one saved for that SSID.
				if (apAdapter != null) {
					apAdapter.setSelectedPosition(index);
					apAdapter.notifyDataSetChanged();
					ApInfo ap = apAdapter.getWifiList().get(index);
					fillSavedPassword(ap);
				}
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = passwordEdit.getText().toString();
				// Uses the adapter's selected row. Nothing happens until the network list has
				// loaded with at least one entry.
				List<?> wifiList = apAdapter.getWifiList();
				if (wifiList == null || wifiList.isEmpty()) return;
				// The selected position comes from the adapter, either preselected during loading
				// or set by the last tap.
				ApInfo ap = (ApInfo) wifiList.get(apAdapter.getSelectedPosition());

				String ssid = ByteStringUtils.hexToText(ap.ssid);
				// The password is stored before sending, so it is kept even if the device rejects
				// or misses the request.
				wifiConfigStore.savePassword(ssid, password);
				sendRouterCredentials(ap, password);
			}
		});
	}

	private void sendRouterCredentials(final ApInfo ap, final String password) {
		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("going on configuring router "));
		// The SSID and password go to the device under setup; the device's own callback decides
		// success or failure.
		ApcliConfigAction.sendConfig(WAApplication.instance.tempDevice, ap, password, new EmptyResultCallback() {
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);

				// Logs that the router name and password were sent.
				AppLog.logger.info("EZLINK", "connectAp 路由器名称和密码发送成功");
				
				String ssid = ByteStringUtils.hexToText(ap.ssid);
				final String msg = SkinHelper.lookupString("Going on making Wi-Fi switched to ") + "\n" + ssid + ", " + SkinHelper.lookupString("adddevice_Please_wait");
				WAApplication.instance.showLoading(getActivity(), true, msg);
				
				// The 3000 ms pause gives the device time to act on the new settings before
				// polling begins.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// tempDevice.uuid is read when this delayed step runs, and polling later
						// looks the device up by it.
						waitForDeviceConfig(WAApplication.instance.tempDevice.uuid, ap, password);
					}
				}, 3000);
			}

			@Override
			public void onFailure(Exception error) {
				super.onFailure(error);

				AppLog.logger.info("EZLINK", "connectAp 路由器名称和密码发送失败");
				WAApplication.instance.showLoading(getActivity(), false, SkinHelper.lookupString("adddevice_Fail"));
			}
		});
	}

	private void waitForDeviceConfig(final String deviceId, final ApInfo ap, final String password) {
		// start anchors the 45 s timeout; each tick compares the wall clock against it.
		final long start = System.currentTimeMillis();
		final String ssid = ByteStringUtils.hexToText(ap.ssid);
		// Owns the phone-side network changes (add and enable, or connect) made while polling.
		final PendingTask t = new PendingTask(WAApplication.instance);

		final Timer timer = new Timer();
		// The timer thread first fires after 3000 ms and then every 3000 ms, until it is cancelled
		// on detach, timeout or success.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (getActivity() == null) {
					timer.cancel();
					return;
				}
				// With 3 s ticks, the first tick more than 45 000 ms after start, around the 15th
				// or 16th, ends polling, shows a failure toast and returns the activity to the
				// device settings step.
				if (System.currentTimeMillis() - start > (45 * 1000)) { // timeout 45 seconds
					timer.cancel();

					WAApplication.instance.showLoading(getActivity(), false, null);
					WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("configure failure"));
					// The step change is posted to handler so it runs on that handler's thread
					// instead of the timer thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null) {
								((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SETTING);
							}
						}
					});
				}
				else {
					boolean connected = WifiConnector.isConnectedToSsid(getActivity().getApplication(), ssid);
					// Success needs both conditions: the phone on the chosen SSID and the device
					// found in DeviceRegistry under its uuid. If the phone is connected but the
					// device is not yet registered, polling simply continues.
					if (connected) {
						final DeviceItem item = DeviceRegistry.getInstance().findDevice(deviceId);
						if (item != null) {
							timer.cancel();
							WAApplication.instance.tempDevice = item;
							
							// The 1000 ms delay comes before the success step, and the check
							// inside it skips the step if the fragment has detached meanwhile.
							handler.postDelayed(new Runnable() { // Delay some time
								@Override
								public void run() {
									if (getActivity() == null) return;
									AppLog.logger.debug("EZLINK", "FragEasySpeakerWirelesses device = " + item.ssidName);
									((LinkDeviceAddActivity) getActivity()).setSelectedDevice(item);
									WAApplication.instance.showLoading(getActivity(), false, null);
									WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Configure Successfully"));
									((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS, true);
								}
							}, 1000);
						}
					}
					else {
						// If the phone is not on the SSID yet, an existing saved configuration is
						// reconnected. Otherwise one is built from the live scan result's security
						// type and the typed password. If no scan result is found, this tick does
						// nothing and the next one retries.
						WifiConfiguration wconfig = WifiUtils.findConfiguredNetwork(WAApplication.instance, ssid);
						if (wconfig == null) {
							ScanResult result = scanHelper.findScanResultByName(ssid);
							if (result != null) {
								int security = WifiUtils.getSecurityType(result);
								AppLog.logger.debug("EZLINK", "wconfig == null security: " + security);
								wconfig = t.createConfiguration(ssid, password, security);
								t.addAndEnable(wconfig);
							}
						}
						else {
							t.connectNetwork(wconfig);
						}
					}
				}
			}
		}, 3000, 3000);
	}

	private void fillSavedPassword(ApInfo ap) {
		// Only an encry of exactly "NONE" counts as open; any other value, including the empty
		// string, is treated as secured.
		int security = ap.encry.equals("NONE") ? 0 : 1;

		DeviceItem tempDevice = WAApplication.instance.tempDevice;

		// For open networks the password field keeps whatever it held; for secured ones it is
		// overwritten with the saved password or cleared.
		if (security != 0) {
			String ssid = ByteStringUtils.hexToText(ap.ssid);
			String pwd = wifiConfigStore.getPassword(ssid);
			if (pwd == null) pwd = "";
			passwordEdit.setText(pwd);
		}
	}
	
	public void setupLinkText() {
		stepBottomView.setBackgroundColor(ThemeColors.backgroundColor);

		// The spans are built over the plain text that initViews set, so this must run after
		// initViews.
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(infoTextOne.getText().toString());

		ForegroundColorSpan span = new ForegroundColorSpan(ThemeColors.linkColor);
		// Characters from offset 10 up to, but not including, 24 get link colour, underline and a
		// click target; the text must be at least 24 characters long or setSpan throws.
		strBuilder.setSpan(span, 10, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		strBuilder.setSpan(new UnderlineSpan(), 10, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		strBuilder.setSpan(new WifiSettingsLinkSpan(this), 10, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is required for the ClickableSpan to receive taps.
		infoTextOne.setMovementMethod(LinkMovementMethod.getInstance());

		infoTextOne.setText(strBuilder);
		
		applySkinImages();
	}

	public void applySkinImages() {
		// Each skinned image falls back to a transparent background when the skin lookup returns
		// null.
		Drawable img1 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "launchflow_help_fabriq_001");
		if (img1 != null) {
			imageOne.setImageDrawable(img1);
		}
		else {
			imageOne.setBackgroundColor(resources.getColor(R.color.transparent));
		}
		
		// The bitmap is reused from the application cache when present; otherwise it is decoded
		// from resources and cached under the same name.
		Bitmap img2 = WAApplication.instance.getBitmap("deviceaddflow_directlyconnecttips_001_fabriq");
		if (img2 == null) {
			img2 = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(),
					 ResourceHelper.getDrawableId("deviceaddflow_directlyconnecttips_001_fabriq"));
			
			WAApplication.instance.cacheBitmap("deviceaddflow_directlyconnecttips_001_fabriq", img2);
		}
		if (img2 != null)
			imageTwo.setImageBitmap(img2);
		else
			imageTwo.setBackgroundColor(resources.getColor(R.color.transparent));
		
		img1 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "launchflow_help_fabriq_002");
		if (img1 != null) {
			imageThree.setImageDrawable(img1);
		}
		else {
			imageThree.setBackgroundColor(resources.getColor(R.color.transparent));
		}
		
		showPasswordIcon = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_passwordinput_fabriq_004");
		hidePasswordIcon =  SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_passwordinput_fabriq_003");
		// The icon is set once here to match the current state, because the change listener only
		// fires on later toggles.
		if(passwordToggle.isChecked())
		{
			if(null!=showPasswordIcon)
			{
				passwordToggle.setBackgroundDrawable(showPasswordIcon);
			}
		}
		else
		{
			if(null!=hidePasswordIcon)
			{
				passwordToggle.setBackgroundDrawable(hidePasswordIcon);
			}
		}
		
		// The button drawable is mutated before tinting so the tint does not spread to other users
		// of the same drawable, then tinted with the normal and pressed colours when that list
		// exists.
		Drawable bt_bg = SkinHelper.mutateDrawable(resources.getDrawable(R.drawable.alexa_button8));
		ColorStateList cStateList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
		if (cStateList != null) {
			bt_bg = SkinHelper.tintDrawableWithList(bt_bg, cStateList);
		}
		if (bt_bg != null && continueButton != null) {
			continueButton.setBackgroundDrawable(bt_bg);
		}
	}
	

	/**
	 * Clickable span for the linked range of the instruction text; it draws in a fixed resource
	 * colour with an underline and opens the system Wi-Fi settings when tapped.
	 */
	class WifiSettingsLinkSpan extends ClickableSpan implements View.OnClickListener {
		private View.OnClickListener clickListener;

		public WifiSettingsLinkSpan(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// This colour is applied when the span is drawn.
			super.updateDrawState(ds);
			ds.setColor(resources.getColor(R.color.color_44a1dc));
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			// ACTION_WIFI_SETTINGS opens the system Wi-Fi screen; returning to the app triggers
			// onResume and the connection check again.
			startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onBack() {
		if (getActivity() != null)
			getActivity().getSupportFragmentManager().popBackStack();
	}
}
