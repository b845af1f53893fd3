/*
 * Shows information about the device held in WAApplication.instance.tempDevice and lets the user
 * change its settings. refreshDevice fetches the device's properties, going through the router
 * device when the selected device is a slave. buildMenuItems turns those properties into
 * DeviceSettingItem rows grouped under header rows of type -1. The adapter's listeners and the
 * list's click handler dispatch on each row's type code to dialogs that send commands through
 * DeviceCommands. Many write paths end either in refreshDevice, which rebuilds the list, or in
 * exitPage, often after a fixed 3 s delay, the 30 s password timeout or a three-step RetryTimer.
 * Taps are ignored until a fetch succeeds, and a local UPDATE_DEVICE_PROPERTIES broadcast starts a
 * new fetch while the activity lives.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.internet.FirmwareCheckCallback;
import com.galsaza.action.internet.InternetAccessChecker;
import com.galsaza.action.firmware.DeviceNameUtils;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.request.DeviceRequest;
import com.galsaza.adapter.DeviceInfoAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceSettingItem;
import com.galsaza.model.flags.Capability;
import com.galsaza.model.flags.CapabilityUtil;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.AudioUtils;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.InputValidator;
import com.galsaza.utils.PendingTask;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.upgrade.DeviceReporter;
import com.galsaza.utils.upgrade.SilenceUpgradeService;
import com.galsaza.utils.upgrade.SilenceUpgradeStore;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.dlg.InputDialog;
import com.galsaza.view.dlg.LanguageDialog;
import com.galsaza.view.dlg.LoadingDialog3;
import com.galsaza.view.dlg.OptionDialog;
import com.galsaza.view.dlg.PasswordDialog;
import com.galsaza.view.dlg.PasswordInputDialog;
import com.galsaza.view.pagesdevconfig.bt_transmitter.controller.BTController;
import com.galsaza.view.pagesdevconfig.bt_transmitter.controller.BTHttpController;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity for viewing device configuration and info
 */
public class AboutDeviceActivity extends Activity {
	Button backButton = null;
	TextView titleView = null;
	ListView listView = null;
	DeviceInfoAdapter adapter = null;
	/**
	 * Created while the activity is constructed on the main thread, so its postDelayed calls run
	 * the 3 s delayed exits on the UI thread.
	 */
	Handler handler = new Handler();
	private int selectedIndex = 0;
	private boolean spareFlag = false;
	/**
	 * Set true by a successful property fetch and false by a failed one. The list's click handler
	 * ignores every tap while it is false, so rows left from an earlier fetch stop responding
	 * after a failed refresh.
	 */
	private boolean propertiesLoaded = false;
	LoadingDialog3 progressDialog;
	/**
	 * Filled once by loadLabels from initViews. buildMenuItems reads row titles from it by type
	 * code, so a type with no entry gets a null title.
	 */
	HashMap<Byte, String> itemLabels = new HashMap<Byte, String>(); //mapping for labels
	RelativeLayout contentLayout;
	View headerView;
	Button moreButton;
	/**
	 * Shared restore dialog, created in initViews and reconfigured by showRestoreDialog on each
	 * use. handleFirmwareError and showUpgradeDialog build their own local instances instead.
	 */
	ConfirmDialog2 confirmDialog;
	/**
	 * Created in initDevice, which runs after initViews has already started the first fetch. Only
	 * the password dialog callbacks use it.
	 */
	PasswordStore deviceConfigManager;
	ImageView logoView;
	public Context context;
	public Activity activity;
	private Resources resources = null;
	/**
	 * Last successfully fetched properties; the same object is also stored in
	 * tempDevice.devStatus.
	 */
	private DeviceProperty deviceProperty;
	/**
	 * Display forms of the silent-upgrade window, filled by buildMenuItems and saved by
	 * toggleSilenceUpgrade when the feature is turned off. The end keeps its previous value,
	 * initially empty, when the device reports a time without a dash.
	 */
	private String silenceStartTime = "";
	private String silenceEndTime = "";
	private String zipCode = "";
	private List<DeviceSettingItem> menuItems;
	/**
	 * True when the last fetched properties carry a non-blank silent-upgrade time. It decides the
	 * checkbox value and whether the time row appears.
	 */
	private boolean silenceUpgradeEnabled;

	/**
	 * Order matters here: initViews creates the adapter and list and starts the first fetch.
	 * bindListeners then attaches listeners to that adapter and list, so it must run after
	 * initViews.
	 */
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		context = this;
		activity = this;
		setContentView(R.layout.act_about_device);
		initViews();
		bindListeners();
		initDevice();
		ActivityStack.getInstance().add(this);

		// Local broadcasts with action UPDATE_DEVICE_PROPERTIES make deviceUpdateReceiver refetch.
		// This registration is paired with unregisterReceiver in onDestroy.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter("UPDATE_DEVICE_PROPERTIES");
		manager.registerReceiver(deviceUpdateReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Maps row type codes to display titles. The keys are the byte codes that buildMenuItems
	 * assigns to DeviceSettingItem.type, so a row of type 3 gets the text looked up for
	 * devicelist_Firmware_Version. Types 5, 1, 4 and 12 use fixed strings instead of skin lookups.
	 */
	private void loadLabels(Map<Byte, String> map) {
		String automaticUpgrade = SkinHelper.lookupString("devicelist_Automatic_Upgrade");
		String upgradeTimeSelection = SkinHelper.lookupString("devicelist_Upgrade_Time_Selection");
		String speakerName = SkinHelper.lookupString("devicelist_Speaker_Name");
		String firmwareVersion = SkinHelper.lookupString("devicelist_Firmware_Version");
		String hardwareVersion = SkinHelper.lookupString("devicelist_Hardware_Version");
		String ethernetIp = SkinHelper.lookupString("devicelist_Ethernet_IP");
		String promptsLanguage = SkinHelper.lookupString("devicelist_Audio_Prompts_Language");
		String wifiPassword = SkinHelper.lookupString("devicelist_Wi_Fi_password");
		String addPasswordProtection = SkinHelper.lookupString("devicelist_Add_Password_Protection");
		String restoreFactory = SkinHelper.lookupString("devicelist_Restore_Factory_Settings");
		String wifiStatus = SkinHelper.lookupString("devicelist_Wi_Fi_Status");
		String personalHotspot = SkinHelper.lookupString("devicelist_Personal_Hotspot");
		String hideSsid = SkinHelper.lookupString("devicelist_Need_Hide_SSID");
		SkinHelper.lookupString("devicelist_ZipCode");
		String buildDate = SkinHelper.lookupString("devicelist_Build_Date");
		String wifiStrength = SkinHelper.lookupString("devicelist_Wi_Fi_Strength");
		String networkedPlayback = SkinHelper.lookupString("devicelist_Networked_automatic_playback");
		String versionLabel = SkinHelper.lookupString("setting_Ver");

		map.put((byte)0, speakerName);
		map.put((byte)13, wifiStrength);
		map.put((byte)3, firmwareVersion);
		map.put((byte)2, hardwareVersion);
		map.put((byte)6, ethernetIp);
		map.put((byte)9, promptsLanguage);
		map.put((byte)5, "IP");
		map.put((byte)10, wifiPassword);
		map.put((byte)21, addPasswordProtection);
		map.put((byte)11, restoreFactory);
		map.put((byte)8, wifiStatus);
		map.put((byte)1, "SSID");
		map.put((byte)15, personalHotspot);
		map.put((byte)14, hideSsid);
		map.put((byte)4, "UUID");
		map.put((byte)7, buildDate);
		map.put((byte)12, "MAC");
		map.put((byte)18, networkedPlayback);
		map.put((byte)22, versionLabel);

		// Labels for types 19 and 20 exist only when automatic upgrade is supported;
		// buildMenuItems creates those rows under the same flag.
		if (AppConfig.autoUpgradeSupported) {
			map.put((byte)19, automaticUpgrade);
			map.put((byte)20, upgradeTimeSelection);
		}
	}

	/**
	 * Shows a loading indicator with a 30000 ms limit and starts an asynchronous fetch; the fetch
	 * callbacks hide it again. It runs at startup, from the broadcast receiver and after several
	 * commands finish.
	 */
	private void refreshDevice() {
		DeviceItem routerDevice = WAApplication.instance.tempDevice;
		WAApplication.instance.showLoadingTimed(this, 30000L, null);

		// A slave is queried through its router. The router is looked up by the slave's Router
		// field and passed first, with the slave itself second. If the lookup finds nothing, the
		// null result is passed as it is.
		if (routerDevice != null
				&& !StringUtils.isBlank(routerDevice.pendSlave)
				&& routerDevice.pendSlave.equals("slave")) {
			DeviceItem fakeRouter = DeviceRegistry.getInstance().findDevice(routerDevice.Router);
			fetchProperties(fakeRouter, routerDevice);
		}

		else {
			// A device that is not a slave, and a null tempDevice, is passed alone with no slave.
			fetchProperties(routerDevice, null);
		}
	}

	/**
	 * Asks DeviceCommands for the status of routerDevice, plus slaveDevice when one is given. On
	 * success it can also fetch the silent-upgrade time before building the rows. Each success
	 * path ends by hiding the loading indicator and calling buildMenuItems once.
	 */
	private void fetchProperties(final DeviceItem routerDevice, final DeviceItem slaveDevice) {

		DeviceCommands.fetchDeviceStatus(routerDevice, slaveDevice,
				new DeviceCommands.PropertyCallback() {
			@Override
			public void onSuccess(String ip, final DeviceProperty properties) {
				// Moves to the UI thread before it touches fields, the loading indicator and the
				// adapter.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						propertiesLoaded = true;
						deviceProperty = properties;
						// Later code reads tempDevice.devStatus for the password, SSID strategy,
						// languages and capabilities, so the fresh properties replace it here.
						WAApplication.instance.tempDevice.devStatus = properties;

						if (AppConfig.querySilenceUpgradeTime) {
							// The upgrade time is queried from routerDevice, which is the router
							// when the selected device is a slave.
							DeviceCommands.getSilenceUpgradeTime(routerDevice, new EmptyResultCallback() {
								@Override
								public void onFailure(Exception error) {
									// A failed time query does not stop the list from being built.
									WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
									buildMenuItems(properties);
								}

								@Override
								public void onSuccess(Object response) {
									// Only an HttpResponse body is parsed. The result of
									// DeviceReporter.parseUpgradeTime is stored on the properties,
									// where buildMenuItems reads it to set silenceUpgradeEnabled.
									if (response != null && response instanceof HttpResponse) {
										String readableTime = DeviceReporter.parseUpgradeTime(((HttpResponse)response).body);
										properties.silenceUpgradeTime = readableTime;

										WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
										buildMenuItems(properties);
									} else {
										WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
										buildMenuItems(properties);
									}
								}
							});
						} else {
							WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
							buildMenuItems(properties);
						}
					}
				});
			}

			@Override
			public void onFailure(Throwable error) {
				// After a failure the list keeps its previous rows, but taps are disabled through
				// propertiesLoaded.
				propertiesLoaded = false;
				WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
			}
		});
	}

	/**
	 * Rebuilds the whole row list in a fixed order: an optional upgrade section, the Wi-Fi status
	 * section, the hotspot section, then the other-information section with the name, firmware,
	 * build date, UUID, language and reset rows. Any exception inside is printed and swallowed.
	 * adapter.setItems is then skipped, so the list keeps the rows it showed before.
	 */
	private void buildMenuItems(DeviceProperty properties) {
		// A null result leaves the current list unchanged.
		if(properties == null)
		{
			return;
		}

		try
		{
			String wifiStatus = SkinHelper.lookupString("devicelist_Wi_Fi_Status");
			String hotspotStatus = SkinHelper.lookupString("devicelist_Hotspot_Status");
			String otherSettings = SkinHelper.lookupString("devicelist_Other_Information");

			// A fresh list on each call, so rows never pile up across refreshes.
			menuItems = new ArrayList<DeviceSettingItem>();
			// tempDevice must be non-null here. Several blocks below read its fields directly, and
			// an exception from one of them lands in the catch at the end, with no rows set.
			DeviceItem selectedDevice = WAApplication.instance.tempDevice;

			if (AppConfig.autoUpgradeSupported) {
				// Upgrade rows are only for a device that is not a slave. A null pendSlave is
				// treated as not a slave.
				if (!"slave".equals(selectedDevice.pendSlave)) {
					// A non-blank time reported by the device is what marks silent upgrade as
					// enabled; a blank or null time means disabled.
					if (!StringUtils.isBlank(properties.silenceUpgradeTime)) {
						silenceUpgradeEnabled = true;
					} else {
						silenceUpgradeEnabled = false;
					}

					String upgrade = SkinHelper.lookupString("devicelist_Upgrade");
					//Upgrade
					DeviceSettingItem upgradeHeader = new DeviceSettingItem();

					//-1 marks a section header
					upgradeHeader.type = -1;
					upgradeHeader.title = upgrade;
					upgradeHeader.enabled = true;
					upgradeHeader.visible = true;
					menuItems.add(upgradeHeader);
					//Automatic Upgrade
					DeviceSettingItem upgradeButton = new DeviceSettingItem();
					// Type 19 is the automatic-upgrade row. Its value "1" or "0" carries the
					// checked state. The adapter's checkbox listener passes changes to
					// toggleSilenceUpgrade without checking the row type.
					upgradeButton.type = 19;
					upgradeButton.indicator = 0;
					upgradeButton.enabled = true;

					if (silenceUpgradeEnabled) {
						upgradeButton.value = "1";
					} else {
						upgradeButton.value = "0";
					}

					upgradeButton.title = itemLabels.get((byte)19);
					menuItems.add(upgradeButton);

					if (silenceUpgradeEnabled) {
						String silenceTime = properties.silenceUpgradeTime;
						// The time is split on '-' into start and end parts. Example: when
						// formatTime turns the two parts into "02:00" and "00:00", the end is
						// shown as "24:00" and the row reads "02:00-24:00". Without a dash, only
						// the start is shown.
						String[] times = silenceTime.split("-");
						silenceStartTime = DeviceReporter.formatTime(times[0]);

						if (times.length > 1) {
							silenceEndTime = DeviceReporter.formatTime(times[1]);

							if (silenceEndTime.equals("00:00")) {
								silenceEndTime = "24:00";
							}
						}

						DeviceSettingItem timeItem = new DeviceSettingItem();
						// Type 20 is the upgrade-time row; tapping it opens the silent-upgrade
						// fragment.
						timeItem.type = 20;

						if (times.length > 1) {
							timeItem.value = silenceStartTime + "-" + silenceEndTime;
						} else {
							timeItem.value = silenceStartTime;
						}

						timeItem.title = itemLabels.get((byte) 20);
						timeItem.visible = true;
						timeItem.enabled = true;
						timeItem.indicator = 1;
						menuItems.add(timeItem);
					}
				}
			}

			//Wi-Fi Status
			DeviceSettingItem statusHeader = new DeviceSettingItem();

			//-1 marks a section header
			statusHeader.type = -1;
			statusHeader.title = wifiStatus;
			statusHeader.enabled = true;
			statusHeader.visible = true;
			menuItems.add(statusHeader);
			//SSID
			if (properties.essid != null) {
				String essid = properties.essid;
				String decoded = ByteStringUtils.hexToText(essid);
				DeviceSettingItem essidButton = new DeviceSettingItem();
				essidButton.type = 8;
				essidButton.value = decoded;

				// For a slave, the row shows the router's ssidName instead of the slave's own
				// essid, when DeviceRegistry knows the router.
				if (selectedDevice != null
						&& "slave".equals(selectedDevice.pendSlave)) {
					String routerUuid = selectedDevice.Router;
					DeviceItem routerDevice = DeviceRegistry.getInstance().findDevice(routerUuid);

					if (routerDevice != null) {
						essidButton.value = routerDevice.ssidName;
					}
				}

				essidButton.title = itemLabels.get((byte)8);
				essidButton.visible = true;
				essidButton.enabled = true;
				menuItems.add(essidButton);
			}

			//Device signal strength
			if (properties.rssi != null && !StringUtils.isBlank(properties.rssi))
			{
				DeviceSettingItem rssiItem = new DeviceSettingItem();
				rssiItem.type = 13;
				rssiItem.title = itemLabels.get((byte)13);
				rssiItem.visible = true;
				rssiItem.enabled = false;
				rssiItem.value = WifiHelper.rssiToQuality(properties.rssi) + "%";
				menuItems.add(rssiItem);
			}

			//IP
			if (selectedDevice.IP != null) {
				DeviceSettingItem ipAddr = new DeviceSettingItem();
				ipAddr.type = 5;
				ipAddr.value = selectedDevice.IP;
				ipAddr.title = itemLabels.get((byte)5);
				ipAddr.visible = true;
				ipAddr.enabled = true;
				menuItems.add(ipAddr);
			}

			//MAC Address
			if (properties.mac != null && properties.mac.length() > 0) {
				DeviceSettingItem macAddress = new DeviceSettingItem();
				macAddress.type = 12;

				macAddress.value = properties.mac;

				macAddress.title = itemLabels.get((byte)12);
				macAddress.visible = true;
				macAddress.enabled = true;

				menuItems.add(macAddress);
			}

			//Hotspot status
			DeviceSettingItem hotspotHeader = new DeviceSettingItem();
			hotspotHeader.type = -1;
			hotspotHeader.title = hotspotStatus;
			hotspotHeader.enabled = true;
			hotspotHeader.visible = true;
			// The header object is always built, but it is added only when AppConfig does not hide
			// hotspot settings.
			if (!AppConfig.hideHotspotSettings) {
				menuItems.add(hotspotHeader);
			}

			//Connected device SSID
			if (properties.ssid != null) {
				DeviceSettingItem ssidItem = new DeviceSettingItem();
				ssidItem.visible = true;

				if (selectedDevice.pendSlave != null && selectedDevice.pendSlave.endsWith("slave")) {
					ssidItem.indicator = 0;
					ssidItem.enabled = false;
				} else {
					if (AppConfig.ssidEditable) {
						ssidItem.indicator = 1;
					} else {
						ssidItem.indicator = 0;
					}
					ssidItem.enabled = true;
				}

				ssidItem.type = 1;
				// The value is the DeviceItem's ssidName, not properties.ssid.
				ssidItem.value = selectedDevice.ssidName;

				ssidItem.title = itemLabels.get((byte)1);

				if (!AppConfig.hideHotspotSettings) {
					menuItems.add(ssidItem);
				}
			}

			//SSID strategy
			if (!TextUtils.isEmpty(properties.SSIDStrategy))
			{
				DeviceSettingItem strategyItem = new DeviceSettingItem();
				strategyItem.visible = true;

				if (!AppConfig.hideHotspotSettings)
				{
					if (selectedDevice.pendSlave != null && selectedDevice.pendSlave.endsWith("slave")) {
						strategyItem.indicator = 0;
						strategyItem.enabled = false;
					} else {
						strategyItem.value = properties.SSIDStrategy;
						strategyItem.indicator = 0;
						strategyItem.enabled = true;
						strategyItem.type = 15;
						strategyItem.title = itemLabels.get((byte)15);

						menuItems.add(strategyItem);
					}
				}
			}

			//Hide SSID
			else if (properties.hideSSID != null) {
				DeviceSettingItem hideSsidItem = new DeviceSettingItem();
				hideSsidItem.visible = true;

				if (!AppConfig.hideHotspotSettings) {
					if (selectedDevice.pendSlave != null && selectedDevice.pendSlave.endsWith("slave")) {
						hideSsidItem.indicator = 0;
						hideSsidItem.enabled = false;
					} else {
						if (WAApplication.instance.tempDevice != null) {
							hideSsidItem.value = properties.hideSSID;
						}

						hideSsidItem.indicator = 0;
						hideSsidItem.enabled = true;
						hideSsidItem.type = 14;
						hideSsidItem.title = itemLabels.get((byte)14);
						menuItems.add(hideSsidItem);
					}
				}
			}

			//Security mode
			if (!"slave".equals(selectedDevice.pendSlave)
					&& properties.securemode != null) {

				if (!TextUtils.isEmpty(properties.SSIDStrategy))
				{
					String secureMode = properties.securemode.trim();
					DeviceSettingItem passWordItem = new DeviceSettingItem();
					passWordItem.secureMode = secureMode;

					if (secureMode.equals("0")) {
					}

					passWordItem.title = itemLabels.get((byte) 10);
					// tempDevice.devStatus is the properties object assigned in fetchProperties,
					// so this is the freshly fetched psk.
					passWordItem.value = WAApplication.instance.tempDevice.devStatus.psk;
					passWordItem.indicator = 1;
					passWordItem.type = 10;
					passWordItem.ssid = WAApplication.instance.tempDevice.devStatus.ssid;
					passWordItem.ssidStrategy = WAApplication.instance.tempDevice.devStatus.SSIDStrategy;
					passWordItem.visible = true;
					passWordItem.enabled = true;

					if (!AppConfig.hideHotspotSettings)
					{
						menuItems.add(passWordItem);
					}

				}
				else if (!AppConfig.hideHotspotSettings)
				{
					DeviceSettingItem item = new DeviceSettingItem();
					item.title = itemLabels.get((byte)21);
					item.type = 21;
					item.value = properties.securemode;
					item.enabled = true;
					menuItems.add(item);
				}
			}

			//General info
			DeviceSettingItem infoHeader = new DeviceSettingItem();
			infoHeader.type = -1;
			infoHeader.title = otherSettings;
			infoHeader.enabled = true;
			infoHeader.visible = true;
			menuItems.add(infoHeader);

			//Speaker name
			DeviceSettingItem nameItem = new DeviceSettingItem();
			nameItem.type = 0;
			nameItem.title = itemLabels.get((byte)0);
			nameItem.visible = true;
			nameItem.enabled = true;

			// Falls back to the SSID when the speaker name is empty
			if (selectedDevice.Name.trim().length() == 0) {
				nameItem.value = properties.ssid;
			} else {
				nameItem.value = selectedDevice.Name;
			}

			menuItems.add(nameItem);

			//Firmware version
			if (properties.firmware != null) {
				// The shown version is the normalized firmware string, followed by "." and mcu_ver
				// when mcu_ver is not blank. For a normalized "X" and an mcu_ver of "12", the row
				// reads "X.12".
				String displayFirmware = DeviceNameUtils.normalizeName(properties.firmware);
				String mcu_ver = properties.mcu_ver;

				DeviceSettingItem firmwareItem = new DeviceSettingItem();

				// Indicator 2 is used when verUpdateFlag is 1 or isBuildBackup() is true. Tapping
				// the row (type 3) then leads to handleFirmwareError or showUpgradeDialog.
				// devInfoExt and devStatus must be non-null here.
				if (selectedDevice.devInfoExt.getVerUpdateFlag() == 1 || selectedDevice.devStatus.isBuildBackup()) {
					firmwareItem.indicator = 2;
				} else {
					firmwareItem.indicator = 0;
				}

				firmwareItem.type = 3;
				firmwareItem.value = displayFirmware + (StringUtils.isBlank(mcu_ver) ? "" : "." + mcu_ver);
				firmwareItem.title = itemLabels.get((byte)3);
				firmwareItem.visible = true;
				firmwareItem.enabled = true;
				menuItems.add(firmwareItem);
			}

			//Build date
			if (properties.release != null) {
				DeviceSettingItem releaseItem = new DeviceSettingItem();
				releaseItem.type = 7;
				releaseItem.value = properties.release;
				releaseItem.title = itemLabels.get((byte)7);
				releaseItem.visible = true;
				releaseItem.enabled = true;
				menuItems.add(releaseItem);
			}

			//UUID
			if (properties.uuid != null) {
				DeviceSettingItem uuidItem = new DeviceSettingItem();
				uuidItem.type = 4;
				uuidItem.value = properties.uuid;
				uuidItem.title = itemLabels.get((byte)4);
				uuidItem.visible = true;
				uuidItem.enabled = true;
				menuItems.add(uuidItem);
			}

			//Language
			if (!"slave".equals(selectedDevice.pendSlave)
					&& properties.language != null) {

				DeviceSettingItem languageItem = new DeviceSettingItem();
				languageItem.type = 9;

				// With a language mask that is zero or holds a single flag, getLanguageCode gives
				// the value; otherwise the device language is upper-cased. Example: languages 4
				// takes the first path and languages 6 the second.
				if (hasLanguageFlag(selectedDevice.devStatus.languages)) {
					languageItem.value = getLanguageCode(selectedDevice);
				} else {
					languageItem.value = properties.language.toUpperCase();
				}

				AppLog.AppLogger.log("DEVICE-OPRATION", "当前音箱语言：" + languageItem.value);
				languageItem.title = itemLabels.get((byte)9);

				// Indicator 1 normally. It is 0 when choices come from the capability mask but the
				// mask holds at most one flag, the case where showLanguageChoices shows nothing.
				languageItem.indicator = 1;

				if (AppConfig.languageByCapability && hasLanguageFlag(selectedDevice.devStatus.languages)) {
					languageItem.indicator = 0;
				}

				// A hidden language row is left out of the list entirely, so it cannot be tapped.
				if (AppConfig.hideLanguageSetting) {
					languageItem.visible = false;
				} else {
					languageItem.visible = true;
				}

				if (languageItem.visible) {
					languageItem.enabled = true;
					menuItems.add(languageItem);
				}
			}

			//ZipCode
			if (!"slave".equals(selectedDevice.pendSlave)
					&& properties.zipcode != null) {
				DeviceSettingItem zipcodeItem = new DeviceSettingItem();
				zipcodeItem.type = 17;
				zipcodeItem.value = zipCode;
				zipcodeItem.title = itemLabels.get((byte)17);
				zipcodeItem.visible = true;
				zipcodeItem.enabled = true;
				zipcodeItem.indicator = 1;
			}

			//Reset to factory settings
			if (!"slave".equals(selectedDevice.pendSlave)
					&& properties.securemode != null) {
				DeviceSettingItem resetItem = new DeviceSettingItem();
				resetItem.type = 11;
				resetItem.value = "";
				resetItem.indicator = 1;
				resetItem.title = itemLabels.get((byte)11);
				resetItem.visible = true;
				resetItem.enabled = true;
				menuItems.add(resetItem);
			}

			// Hands the finished list to the adapter. The click handler later indexes the
			// adapter's items by position.
			adapter.setItems(menuItems);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Finds the views, creates the adapter and loading dialog, fills itemLabels and then starts
	 * the first fetch. The labels are loaded before refreshDevice, so they are ready when
	 * buildMenuItems runs.
	 */
	public void initViews() {
		resources = WAApplication.instance.getResources();
		confirmDialog = new ConfirmDialog2(this);
		contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
		headerView = findViewById(R.id.vheader);
		backButton = (Button) findViewById(R.id.vback);
		moreButton = (Button) findViewById(R.id.vmore);
		titleView = (TextView) findViewById(R.id.vtitle);
		listView = (ListView) findViewById(R.id.vlist);
		logoView = (ImageView) findViewById(R.id.iv_logo);

		// INVISIBLE keeps the more button's space in the layout while hiding it.
		moreButton.setVisibility(View.INVISIBLE);
		onViewsReady();
		titleView.setText(SkinHelper.lookupString("devicelist_Speaker_Info").toUpperCase());

		if (logoView != null) {
		}

		adapter = new DeviceInfoAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		progressDialog = new LoadingDialog3(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		loadLabels(itemLabels);

		refreshDevice();
	}

	private void onViewsReady() {
	}

	/**
	 * Attaches the back button, four adapter listeners and the row click handler. Row actions
	 * dispatch on DeviceSettingItem.type, using the same codes buildMenuItems assigns.
	 */
	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.push_right_out);

			}
		});

		adapter.setSettingToggleListener(new DeviceInfoAdapter.SettingToggleListener() {

			@Override
			public void onSettingToggled(Switch switchView,
										 boolean isChecked, DeviceSettingItem deviceSettingItem) {
				// Type 10 (Wi-Fi password) opens the password dialog whatever the switch state.
				// Type 21 turns protection on through a dialog or off at once. Other types are
				// ignored.
				if (deviceSettingItem.type == 10) {
					showPasswordDialog(deviceSettingItem.value, deviceSettingItem.secureMode);
				} else if (deviceSettingItem.type == 21) {
					if (isChecked) {
						showPasswordProtectionDialog(deviceSettingItem);
					} else {
						disablePassword();
					}
				}
			}

		});

		adapter.setSwitchChangeListener(new DeviceInfoAdapter.SwitchChangeListener() {

			@Override
			public void onSwitchChanged(Switch switchView,
										boolean isChecked, DeviceSettingItem deviceSettingItem) {
				onSwitchToggled(switchView, isChecked, deviceSettingItem);
			}
		});

		adapter.setCheckBoxChangeListener(new DeviceInfoAdapter.CheckBoxChangeListener() {
			@Override
			public void onCheckBoxChanged(CheckBox checkBox, boolean isChecked,
										  DeviceSettingItem deviceSettingItem) {
					// Every checkbox change goes to toggleSilenceUpgrade; the row argument is not
					// inspected.
					toggleSilenceUpgrade(isChecked);
			}
		});

		adapter.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Sends "1" or "0" through DeviceRequest for tempDevice with no callback. Nothing
				// is sent when no device is selected.
				DeviceItem selectedDevice = WAApplication.instance.tempDevice;

				if(selectedDevice != null)
				{
					DeviceRequest.sendRequest(selectedDevice, isChecked ? "1" : "0", null);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Taps do nothing until a fetch has succeeded.
				if (propertiesLoaded) {
					// The items include header rows of type -1. Headers match no case in the
					// switch, so tapping them does nothing.
					DeviceSettingItem item = adapter.getItems().get(position);

					switch (item.type) {
						case 0:
							onHotspotTapped();
							break;
						case 1:
							showSsidDialog(item);
							break;
						case 3:
							// The device is looked up again in DeviceRegistry by uuid, so the
							// backup-build check uses the registry's entry. A null result makes
							// handleFirmwareError return false, and the upgrade dialog path runs.
							DeviceItem selectedDevice = WAApplication.instance.tempDevice;

							DeviceItem fakeRouter = DeviceRegistry.getInstance().findDevice(selectedDevice.uuid);

							if (!handleFirmwareError(fakeRouter)) {
								showUpgradeDialog(selectedDevice);
							}

							break;
						case 9:
							// item.value holds the language as shown in the row, and it becomes
							// the current language for the dialog.
							showLanguageDialog(item.value.toString());
							break;
						case 11:
							showRestoreDialog();
							break;
						case 17:
							onPlaceholderTapped();
							break;
						case 20:
							openSilenceUpgradeFragment();
							break;
					}
				}
			}
		});
	}

	private void onHotspotTapped() {
	}

	/**
	 * Works out the new hidden state from the current devStatus. For type 14 it flips hideSSID
	 * between "0" and "1". For type 15 it maps an SSIDStrategy of "0" to "2" and anything else to
	 * "0". Example: a strategy of "2" gives "0", and the toast says the SSID is not hidden.
	 */
	private void onSwitchToggled(Switch switchView, boolean isChecked, DeviceSettingItem item) {
		DeviceItem selectedDevice = WAApplication.instance.tempDevice;
		String newHideStatus = selectedDevice.devStatus.hideSSID;

		if (item.type == 14)
		{
			// The row for each type is built only when the matching property is present, so
			// hideSSID or SSIDStrategy is non-null when read here.
			newHideStatus = selectedDevice.devStatus.hideSSID.equals("0") ? "1" : "0";
		}
		else if (item.type == 15)
		{
			newHideStatus = selectedDevice.devStatus.SSIDStrategy.equals("0") ? "2" : "0";
		}

		// With a blank psk no command is sent, but the toast below still reports the new state.
		// For a type 15 change to "0" with an empty psk, the password dialog opens afterwards.
		if (!StringUtils.isBlank(WAApplication.instance.tempDevice.devStatus.psk))
		{
			setHotspot(newHideStatus, false);
		}

		String toastText = newHideStatus.equals("0") ?
				SkinHelper.lookupString("devicelist_The_speaker_s_SSID_is_not_hidden")
				: SkinHelper.lookupString("devicelist_The_speaker_s_SSID_is_hidden");
		WAApplication.instance.showToast(AboutDeviceActivity.this, true, toastText);

		if (item.type == 14)
		{

		}
		else if (item.type == 15 && newHideStatus.equalsIgnoreCase("0")
				&& selectedDevice.devStatus.psk.isEmpty())
		{
			showPasswordDialog(item.value, item.secureMode);
		}
	}

	private void onPlaceholderTapped()
	{
	}

	/**
	 * Sends the value through DeviceCommands.setHideSsid for tempDevice. Both success and failure
	 * refetch, so the rows are rebuilt from what the device reports. exit also closes the page
	 * after a success; every call in this class passes false.
	 */
	void setHotspot(final String hideStatus, final boolean exit) {
		AppLog.AppLogger.log("MUZO-UI", "设置热点：" + hideStatus);
		DeviceCommands.setHideSsid(WAApplication.instance.tempDevice, hideStatus, new EmptyResultCallback() {
			@Override
			public void onSuccess(Object result) {
				refreshDevice();

				if (exit) {
					exitPage();
				}
			}

			@Override
			public void onFailure(Exception error) {
				refreshDevice();
			}
		});
	}

	/**
	 * Shows a dialog asking to upgrade the firmware when the device runs a backup build.
	 * Returns whether the dialog was shown.
	 */
	public boolean handleFirmwareError(final DeviceItem rootItem) {

		// A null device returns false as well, and that is what the registry lookup in the click
		// handler gives for an unknown uuid.
		if (rootItem == null || !rootItem.devStatus.isBuildBackup()) {
			return false;
		}

		this.getResources();
		final ConfirmDialog2 confirmDialog = new ConfirmDialog2(this);
		selectedIndex = 0;

		confirmDialog.setContentText(SkinHelper.lookupString("devicelist_Firmware_occurs_error__please_upgrade"));

		confirmDialog.showCancelButton(true);
		confirmDialog.showConfirmButton(true);

		confirmDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {
			@Override
			public void onConfirm(Dialog dialog) {
				dialog.dismiss();
				final DeviceItem selectedDevice = rootItem;
				// The checker's result picks the next page. On success, the update state is marked
				// as updating and DeviceUpgradeActivity starts. Otherwise DeviceConnectAPActivity
				// starts with CLEAR_TOP. Both branches first make rootItem the current tempDevice.
				InternetAccessChecker.checkInternetAccess(AboutDeviceActivity.this,
						selectedDevice, new FirmwareCheckCallback() {
							@Override
							public void onResult(boolean success) {

								if (rootItem != null) {
									if (success) {
										WAApplication.instance.tempDevice = rootItem;
										com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState.updating = true;
										com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateHelper.setDevice(rootItem);
										Intent intent = new Intent(AboutDeviceActivity.this, DeviceUpgradeActivity.class);
										startActivity(intent);
									} else {
										WAApplication.instance.tempDevice = rootItem;
										Intent intent2 = new Intent(AboutDeviceActivity.this, DeviceConnectAPActivity.class);
										intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent2);
									}
								}
							}
				});
					}

			@Override
			public void onCancel(Dialog dialog) {
				dialog.dismiss();
			}
		});

		confirmDialog.show();

		return true;
	}

	/**
	 * Runs after initViews, so the views that applyTheme colors already exist. It also creates the
	 * PasswordStore and calls AudioUtils.setMusicVolumeControl for this activity.
	 */
	public void initDevice() {
		deviceConfigManager = new PasswordStore(this);
		AudioUtils.setMusicVolumeControl(this);
		refreshTheme();
	}

	/**
	 * Colors the header, title and content from ThemeColors. The back button gets the back icon
	 * tinted with a color list that switches to headerTextPressed while pressed.
	 */
	private void applyTheme() {
		if (headerView != null) {
			headerView.setBackgroundColor(ThemeColors.headerBackground);
		}
		if (titleView != null) {
			titleView.setTextColor(ThemeColors.headerText);
		}
		if (contentLayout != null) {
			contentLayout.setBackgroundColor(ThemeColors.contentBackground);
		}
		Drawable d0 = WAApplication.instance.getResources()
				.getDrawable(R.drawable.select_icon_menu_back);
		d0 = SkinHelper.mutateDrawable(d0);
		d0 = SkinHelper.tintDrawableWithList(d0, SkinHelper
				.createPressedColorList(ThemeColors.headerText, ThemeColors.headerTextPressed));
		if (d0 != null && backButton != null) {
			backButton.setBackground(d0);
		}
	}

	private void refreshTheme() {
		applyTheme();
	}

	/**
	 * With true, it cancels and then starts the 30 s countdown, restarting it from zero. With
	 * false, it cancels the countdown and drops the reference, after which later calls do nothing
	 * for the rest of the activity's life. exitPage and onDestroy call it with false.
	 */
	private void restartPasswordTimeout(boolean start)
	{
		if (passwordTimeout != null)
		{
			if (start) {
				passwordTimeout.cancel();
				passwordTimeout.start();
			} else {
				passwordTimeout.cancel();
				passwordTimeout = null;
			}
		}
	}

	/**
	 * Time limit for a password change. If exitPage has not cancelled it first, onFinish hides the
	 * loading indicator, dismisses the password dialog and leaves the page. Ticks every second are
	 * ignored.
	 */
	private CountDownTimer passwordTimeout = new CountDownTimer(30000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			AppLog.AppLogger.log("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword timeout");
			WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
			passwordDialog.dismiss();
			exitPage();
		}
	};

	/**
	 * Replaced by a new dialog each time showPasswordDialog runs; the timeout's onFinish dismisses
	 * the latest one.
	 */
	private PasswordDialog passwordDialog;
	/**
	 * Opens a full-screen password dialog for tempDevice. The device's ssidName is captured when
	 * the dialog opens and is used as the PasswordStore key. A valid password is stored locally
	 * before the command is sent.
	 */
	void showPasswordDialog(String value, String value2) {

		final String id = WAApplication.instance.tempDevice.ssidName;

		passwordDialog = new PasswordDialog(this);

		passwordDialog.setCallback(new PasswordDialog.PasswordCallback() {

			@Override
			public void onSubmit(final Dialog dialog, String passwordOne) {
				AppLog.AppLogger.log("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword onSubmitWPAPSK");

				if (InputValidator.isValidPassword(passwordOne)) {
					WAApplication.instance.showLoading(AboutDeviceActivity.this, true,
							SkinHelper.lookupString("devicelist_Setting____"));

					//Set password
					deviceConfigManager.savePassword(id, passwordOne);
					// Starting the timeout before the command limits how long the loading
					// indicator stays up if no callback arrives.
					restartPasswordTimeout(true);
					DeviceCommands.setPassword(WAApplication.instance.tempDevice, passwordOne,
							new EmptyResultCallback() {
								@Override
								public void onSuccess(Object result) {
									super.onSuccess(result);
									AppLog.AppLogger.log("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword onSuccess");
									WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
									dialog.dismiss();
									adapter.notifyDataSetChanged();
									deleteWifiConfig();
									// After the password changes, the SSID strategy is switched
									// the same way onSwitchToggled does for type 15: "0" becomes
									// "2" and anything else "0". exitPage runs right away, without
									// waiting for setHotspot's result.
									String newHideStatus = WAApplication.instance.tempDevice.devStatus.SSIDStrategy.equals("0") ? "2" : "0";
									setHotspot(newHideStatus, false);
									exitPage();
								}

								@Override
								public void onFailure(Exception error) {
									AppLog.AppLogger.log("MUZO-UI", "---AboutDeviceActivity doSetDevicePassword onFailure:" + error.toString());
									WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
									dialog.dismiss();
									exitPage();
								}
				});
				} else {
					WAApplication.instance.showToast(AboutDeviceActivity.this, true,
							SkinHelper.lookupString("devicelist_Password_length_needs_to_be_at_least_8"));
				}
			}

			@Override
			public void onClear(final Dialog dialog) {
				WAApplication.instance.showLoading(AboutDeviceActivity.this, true,
						SkinHelper.lookupString("devicelist_Setting____"));
				// Clearing stores an empty password and sends it without a callback.
				deviceConfigManager.savePassword(id, "");
				DeviceCommands.setPassword(WAApplication.instance.tempDevice,
						"", null);

				// No result is awaited; the page closes after a fixed 3000 ms.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
						exitPage();
					}
				}, 3000);

				dialog.dismiss();
			}

			@Override
			public void onDismiss(Dialog dialog) {
				dialog.dismiss();
				adapter.notifyDataSetChanged();
			}
		});

		passwordDialog.show();

		// Stretches the dialog window to the full width and height of the default display.
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = passwordDialog.getWindow().getAttributes();
		p.width = d.getWidth();
		p.height = d.getHeight();

		passwordDialog.getWindow().setAttributes(p);
	}

	private PendingTask wifiConfigManager = null;

	/**
	 * Asks a PendingTask, created on first use and then reused, to remove the network named by
	 * tempDevice.ssidName. Called after a password change and after a successful factory restore.
	 */
	private void deleteWifiConfig()
	{
		if (wifiConfigManager == null)
		{
			wifiConfigManager = new PendingTask(WAApplication.instance);
		}

		AppLog.AppLogger.log("MUZO-UI", "AboutDev Activity delete wConfig");

		wifiConfigManager.removeNetwork(WAApplication.instance.tempDevice.ssidName);
	}

	ConfirmDialog progressSpinnerDialog = null;

	/**
	 * Registered in onCreate after initViews has found the list. Each matching broadcast triggers
	 * a full refetch and list rebuild, with the loading indicator shown.
	 */
	BroadcastReceiver deviceUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("UPDATE_DEVICE_PROPERTIES")
					&& listView != null) {
				refreshDevice();
			}
		}
	};

	/**
	 * When verUpdateFlag is 1, it asks the user before starting DeviceUpgradeActivity. Otherwise
	 * it only calls DeviceCommands.checkFirmwareUpdate and shows nothing itself. Both dialog
	 * buttons call setCancelClick(true) on tempDevice.devStatus.
	 */
	void showUpgradeDialog(final DeviceItem dev) {

		if (dev.devInfoExt.getVerUpdateFlag() == 1) {
			final ConfirmDialog2 confirmDialog = new ConfirmDialog2(this);
			confirmDialog.setButtonTexts(SkinHelper.lookupString("devicelist_Not_now"), SkinHelper.lookupString("devicelist_Upgrade"));

			String mcu_ver_new = dev.devStatus.mcu_ver_new;

			// The new MCU version is used when it is present and not "0"; otherwise the current
			// mcu_ver is used. NewVer is read from tempDevice, not from dev. Example: NewVer "V",
			// mcu_ver_new "0" and mcu_ver "12" give normalizeName("V.12").
			if (!TextUtils.isEmpty(mcu_ver_new) && !mcu_ver_new.equals("0")) {
			}

			else {
				mcu_ver_new = dev.devStatus.mcu_ver;
			}
			mcu_ver_new = DeviceNameUtils.normalizeName(WAApplication.instance.tempDevice.devStatus.NewVer + (StringUtils.isBlank(mcu_ver_new) ? "" : "." + mcu_ver_new));
			confirmDialog.setContentText(SkinHelper.lookupString("devicelist_Find_new_version") + " " + mcu_ver_new);
			selectedIndex = 0;
			confirmDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {

				@Override
				public void onConfirm(Dialog dialog) {
					confirmDialog.dismiss();
					WAApplication.instance.tempDevice.devStatus.setCancelClick(true);
					com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateHelper.setDevice(dev);
					Intent intent = new Intent(AboutDeviceActivity.this, DeviceUpgradeActivity.class);
					startActivity(intent);
					// This page finishes once the upgrade activity has been started.
					finish();
					overridePendingTransition(0, R.anim.push_right_out);
				}

				@Override
				public void onCancel(Dialog dialog) {
					confirmDialog.dismiss();
					WAApplication.instance.tempDevice.devStatus.setCancelClick(true);
				}
			});

			confirmDialog.show();
		} else {
			DeviceCommands.checkFirmwareUpdate(WAApplication.instance.tempDevice);
		}
	}

	/**
	 * AppConfig.languageByCapability picks between an option list built from the device's
	 * capability mask and the generic LanguageDialog. In the LanguageDialog path, a selection
	 * sends setLanguage without a callback, and the page closes after a fixed 3000 ms.
	 */
	void showLanguageDialog(final String language) {
		if (AppConfig.languageByCapability) {
			showLanguageChoices(language);
		} else {
			LanguageDialog dialog = new LanguageDialog(this);
			dialog.setCurrentLanguage(language);
			dialog.setTitleText(SkinHelper.lookupString("devicelist_Choose_Language"));
			dialog.setCallback(new LanguageDialog.LanguageCallback() {

				@Override
				public void onCancel(Dialog dialog) {
					dialog.dismiss();
				}

				@Override
				public void onLanguageSelected(Dialog dialog, String text) {
					DeviceCommands.setLanguage(WAApplication.instance.tempDevice, text, null);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
							exitPage();
						}
					}, 3000);

					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	// Offers the languages listed in the device's language capability mask
	private void showLanguageChoices(final String language) {
		DeviceItem selectedDevice = WAApplication.instance.tempDevice;
		if (selectedDevice!=null) {
			OptionDialog optionDialog = new OptionDialog(this).init().cancelable(true).canceledOnTouchOutside(true);
			optionDialog.setHeader(SkinHelper.lookupString("devicelist_Change_the_device_language"));
			optionDialog.setCancelText(SkinHelper.lookupString("devicelist_Cancel"));
			int languageCap = selectedDevice.devStatus.languages;
			int color = ThemeColors.dialogText;
			// The list appears only for a mask with more than one flag, or a single flag above bit
			// 14. A zero or single low-flag mask shows nothing, which matches the language row's
			// indicator of 0 in that case. Example: mask 6 shows the list and mask 4 does not.
			if (languageCap != 0 && !hasLanguageFlag(languageCap)) {
				Capability cap = new Capability(languageCap);
				// Feature indices 1, 2, 3, 5, 6, 7 and 8 of the mask each add one option. Each
				// option sends its code only when that code differs from the current language
				// string.
				boolean isChinese = CapabilityUtil.hasModeFeature(cap, 1);
				boolean isEnglish = CapabilityUtil.hasModeFeature(cap, 2);
				boolean isGerman = CapabilityUtil.hasModeFeature(cap, 3);
				boolean isSpanish = CapabilityUtil.hasModeFeature(cap, 5);
				boolean isFrench = CapabilityUtil.hasModeFeature(cap, 6);
				boolean isPortuguese = CapabilityUtil.hasModeFeature(cap, 7);
				boolean isItalian = CapabilityUtil.hasModeFeature(cap, 8);

				if(isChinese)
				{
					optionDialog.addOption(SkinHelper.lookupString("content_Chinese"), color, new OptionDialog.OnChoiceListener() {

						@Override
						public void onChoice(int which) {
							if (language == null || !language.equals("zh_cn")) {
								setLanguage("zh_cn");
							}
						}
					});
				}
				if(isEnglish)
				{
					optionDialog.addOption(SkinHelper.lookupString("content_English"), color, new OptionDialog.OnChoiceListener() {

						@Override
						public void onChoice(int which) {
							if (language == null || !language.equals("en_us")) {
								setLanguage("en_us");
							}
						}
					});
				}
				if(isGerman)
				{
					optionDialog.addOption(SkinHelper.lookupString("content_German"), color, new OptionDialog.OnChoiceListener() {

						@Override
						public void onChoice(int which) {
							if (language == null || !language.equals("Ger_de")) {
								setLanguage("Ger_de");
							}
						}
					});
				}
				if(isSpanish)
				{
					optionDialog.addOption(SkinHelper.lookupString("content_Spanish"), color, new OptionDialog.OnChoiceListener() {

						@Override
						public void onChoice(int which) {
							if (language == null || !language.equals("spanish")) {
								setLanguage("spanish");
							}
						}
					});
				}
				if(isFrench)
				{
					optionDialog.addOption(SkinHelper.lookupString("content_French"), color, new OptionDialog.OnChoiceListener() {

						@Override
						public void onChoice(int which) {
							if (language == null || !language.equals("french")) {
								setLanguage("french");
							}
						}
					});
				}
				if(isPortuguese)
				{
					optionDialog.addOption(SkinHelper.lookupString("content_Portuguese"), color, new OptionDialog.OnChoiceListener() {

						@Override
						public void onChoice(int which) {
							if (language == null || !language.equals("portuguese")) {
								setLanguage("portuguese");
							}
						}
					});
				}
				if(isItalian)
				{
					optionDialog.addOption(SkinHelper.lookupString("content_Italian"), color, new OptionDialog.OnChoiceListener() {

						@Override
						public void onChoice(int which) {
							if (language == null || !language.equals("italian")) {
								setLanguage("italian");
							}
						}
					});
				}
				optionDialog.showDialog();
			}
		}
	}

	/**
	 * Returns true when the mask is zero or has exactly one of its low 15 bits set.
	 */
	private boolean hasLanguageFlag(int caps) {
		boolean result = true;

		if (caps != 0) {
			// Compares the mask against each single-bit value 1, 2, 4 and so on up to 16384.
			// Example: 8 equals 1 << 3 and returns true; 12 matches none and returns false; 32768
			// lies outside the loop and returns false.
			for (int i = 0; i < 15; i += 1) {
				if (caps == (1 << i)) {
					return result;
				}
			}
			
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Shows the loading indicator, sends the code without waiting for a result and leaves the page
	 * after 3000 ms. Nothing happens when no device is selected.
	 */
	private void setLanguage(String language) {
		if (WAApplication.instance.tempDevice != null) {
			WAApplication.instance.showLoading(this, true,
					SkinHelper.lookupString(""));
			DeviceCommands.setLanguage(WAApplication.instance.tempDevice, language, null);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
					exitPage();
				}
			}, 3000);
		}
	}

	/**
	 * Resets the shared confirmDialog's text, buttons and listener on each call; confirming starts
	 * restoreFactorySettings.
	 */
	void showRestoreDialog() {
		confirmDialog.setContentText(SkinHelper.lookupString("devicelist_Restore_Factory_Settings"));
		confirmDialog.setButtonTexts(SkinHelper.lookupString("devicelist_Cancel"),
				SkinHelper.lookupString("devicelist_Confirm"));
		confirmDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {

			@Override
			public void onConfirm(Dialog dialog) {
				dialog.dismiss();
				restoreFactorySettings();
			}

			@Override
			public void onCancel(Dialog dialog) {
				dialog.dismiss();
			}
		});

		confirmDialog.show();
	}

	/**
	 * Combines capability and cap1 into one Capability and tests feature 17 with hasFeatureAlt.
	 * tempDevice and its devStatus must be non-null.
	 */
	private boolean supportsBluetooth() {
		int capability = WAApplication.instance.tempDevice.devStatus.capability;
		int secondaryCapability = WAApplication.instance.tempDevice.devStatus.cap1;
		Capability capSet = new Capability(capability, secondaryCapability);
		return CapabilityUtil.hasFeatureAlt(capSet, 17);
	}

	/**
	 * Before the reset, a device with feature 17 gets two Bluetooth HTTP commands: clear the
	 * discovery result, then stop the server with mServer set to 8. After a successful reset,
	 * RetryTimer searches for the device and then closes the page. On failure only the loading
	 * indicator is hidden, and the page stays.
	 */
	private void restoreFactorySettings() {
		final String uuid = WAApplication.instance.tempDevice.uuid;
		final DeviceItem rootDevice = WAApplication.instance.tempDevice;

		if (rootDevice != null) {
			if (supportsBluetooth()) {
				BTController controller = new BTHttpController();
				BTStatus packet = new BTStatus();
				packet.mServer = 8;
				controller.clearDiscoveryResult(rootDevice, null, null);
				controller.stopServer(rootDevice, packet, null);
			}

			WAApplication.instance.showLoading(this, true,
					SkinHelper.lookupString("devicelist_Rebooting____"));
			DeviceCommands.restoreFactory(rootDevice, new EmptyResultCallback() {
				@Override
				public void onSuccess(Object result) {
					super.onSuccess(result);
					deleteWifiConfig();
					// The uuid was captured before the command, so polling searches for the same
					// device even if tempDevice changes meanwhile.
					RetryTimer timer = new RetryTimer(uuid);
					timer.startPolling();
				}

				@Override
				public void onFailure(Exception error) {
					super.onFailure(error);
					WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
				}
			});
		}
	}

	/**
	 * Does nothing unless AppConfig.ssidEditable is set. Blank input shows a toast and returns
	 * without sending; other input is trimmed and sent. Success polls for the device by uuid
	 * through RetryTimer before leaving, and failure leaves at once.
	 */
	void showSsidDialog(final DeviceSettingItem item) {
		if (AppConfig.ssidEditable) {
			InputDialog dialog = new InputDialog(this);
			dialog.setTitleText(SkinHelper.lookupString("devicelist_Device_SSID"));
			dialog.setCancelText(SkinHelper.lookupString("devicelist_Cancel"));
			dialog.setConfirmText(SkinHelper.lookupString("devicelist_Confirm"));
			dialog.setInputText("");

			dialog.setCallback(new InputDialog.InputCallback() {
				@Override
				public void onConfirm(Dialog dialog, String input) {
					if (StringUtils.isBlank(input)) {
						WAApplication.instance.showToast(AboutDeviceActivity.this, true,
							SkinHelper.lookupString("adddevice_Content_is_empty"));
						return;
					}

					final DeviceItem selectedDevice = WAApplication.instance.tempDevice;
					final String uuid = selectedDevice.uuid;
					WAApplication.instance.showLoading(AboutDeviceActivity.this, true, null);
					DeviceCommands.setSsid(selectedDevice, input.trim(), new EmptyResultCallback() {
						@Override
						public void onSuccess(Object result) {
							super.onSuccess(result);
							RetryTimer timer = new RetryTimer(uuid);
							timer.startPolling();
						}

						@Override
						public void onFailure(Exception error) {
							super.onFailure(error);
							exitPage();
						}
					});
				}
			});

			dialog.show();
		}
	}

	/**
	 * Runs a task at once and then every 3000 ms on the Timer's own thread. Runs 1 and 2 ask
	 * serviceManager to search for the device uuid. Run 3, at about 6 s, cancels the task, hides
	 * the loading indicator and calls exitPage, so maxAttempts counts the final exit as an
	 * attempt.
	 */
	private final class RetryTimer extends Timer {
		final int maxAttempts = 3;
		AtomicInteger attemptCounter = new AtomicInteger(0);
		String deviceUuid;

		public RetryTimer(String deviceUuid) {
			this.deviceUuid = deviceUuid;
		}

		public void startPolling() {
			RetryTimer.this.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// addAndGet returns the new count: 1 and 2 search again, and 3 reaches
					// maxAttempts.
					if (attemptCounter.addAndGet(1) >= maxAttempts) {
						// Cancels this TimerTask, so it does not run again.
						this.cancel();
						WAApplication.instance.showLoading(AboutDeviceActivity.this, false, null);
						exitPage();
					} else {
						WAApplication app = WAApplication.instance;
						app.serviceManager.searchDevice(deviceUuid);
					}
				}
			}, 0, 3000);
		}
	}

	/**
	 * Shared exit path for timers, command callbacks and delayed runnables. It stops the password
	 * timeout for good, hides any loading indicator, removes the activity from ActivityStack and
	 * finishes with the left slide animation.
	 */
	private void exitPage() {
		restartPasswordTimeout(false);
		WAApplication.instance.showLoading(this, false, null);
		ActivityStack.getInstance().remove(this);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Returns the device's language string. It is upper-cased when the mask holds a single flag
	 * and that flag matches any of features 1, 2, 3, 5, 6, 7 or 8; otherwise it is returned
	 * unchanged. A null item gives null.
	 */
	private String getLanguageCode(DeviceItem item)
	{
		String result;

		if (item == null)
		{
			result = null;
		}

		else
		{
			result = item.devStatus.language;

			if (hasLanguageFlag(item.devStatus.languages))
			{
				Capability cap = new Capability(item.devStatus.languages);

				if (CapabilityUtil.hasModeFeature(cap, 1))
				{
					result = result.toUpperCase();
				}
				else if (CapabilityUtil.hasModeFeature(cap, 2))
				{
					result = result.toUpperCase();
				}
				else if (CapabilityUtil.hasModeFeature(cap, 3))
				{
					result = result.toUpperCase();
				}
				else if (CapabilityUtil.hasModeFeature(cap, 5))
				{
					result = result.toUpperCase();
				}
				else if (CapabilityUtil.hasModeFeature(cap, 6))
				{
					result = result.toUpperCase();
				}
				else if (CapabilityUtil.hasModeFeature(cap, 7))
				{
					result = result.toUpperCase();
				}
				else if (CapabilityUtil.hasModeFeature(cap, 8))
				{
					result = result.toUpperCase();
				}
			}
		}

		return result;
	}

	/**
	 * Sets the row value to "1" before the dialog opens, so the switch shows as on. Cancelling, or
	 * entering a password that InputValidator rejects, puts it back to "0" and redraws the list. A
	 * valid password is sent without a callback, and a toast reports it as reset.
	 */
	private void showPasswordProtectionDialog(final DeviceSettingItem item){

		item.value = "1";

		final PasswordInputDialog dialog = new PasswordInputDialog(this, R.style.CustomDialog);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setTitleText(SkinHelper.lookupString("devicelist_Add_Password_Protection"));
		dialog.setCancelText(SkinHelper.formatTitle(SkinHelper.lookupString("devicelist_Cancel")));
		dialog.setConfirmText(SkinHelper.formatTitle(SkinHelper.lookupString("devicelist_Confirm")));

		dialog.setCallback(new PasswordInputDialog.PasswordInputCallback() {

			@Override
			public void onCancel() {
				item.value = "0";
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSubmit(String password) {
				if (InputValidator.isValidPassword(password)) {
					DeviceCommands.setPassword(WAApplication.instance.tempDevice, password, null);
					WAApplication.instance.showToast(
							AboutDeviceActivity.this, true,
							SkinHelper.lookupString("devicelist_The_password_has_reset"));
				} else {
					item.value = "0";
					adapter.notifyDataSetChanged();
				}
			}
		});

		// The styling is applied after show(), through the dialog's public button fields.
		dialog.moreButton.setVisibility(View.GONE);
		dialog.confirmButton.getPaint().setFakeBoldText(false);
		dialog.cancelButton.setTextColor(ThemeColors.dialogText);
		dialog.confirmButton.setTextColor(ThemeColors.dialogText);
	}

	/**
	 * Sends an empty password for tempDevice without waiting for a result, then shows the
	 * closed-password toast.
	 */
	private void disablePassword() {
		DeviceCommands.setPassword(WAApplication.instance.tempDevice, "", null);
		WAApplication.instance.showToast(AboutDeviceActivity.this, true,
				SkinHelper.lookupString("devicelist_The_password_has_closed"));
	}

	/**
	 * Unchecking first saves the shown window as "start-end" in SilenceUpgradeStore under the
	 * device uuid. It then cancels silent upgrade and refetches whatever the outcome. Example: a
	 * window shown as "02:00-24:00" is stored as that string and reused by startSilenceUpgrade
	 * when the box is checked again.
	 */
	private void toggleSilenceUpgrade(boolean isChecked) {
		if (!isChecked) {
			SilenceUpgradeStore.getInstance().saveTime(silenceStartTime + "-" + silenceEndTime,
				WAApplication.instance.tempDevice.uuid);
			EmptyResultCallback callback = new EmptyResultCallback() {
				@Override
				public void onSuccess(Object result) {
					refreshDevice();
					AppLog.AppLogger.log("MUZO-UI", "cancel silence upgrade successful");
				}

				@Override
				public void onFailure(Exception error) {
					refreshDevice();
					AppLog.AppLogger.log("MUZO-UI", "cancel silence upgrade failde");
				}
			};

			SilenceUpgradeService.cancel(WAApplication.instance.tempDevice, callback);
		} else {
			startSilenceUpgrade();
		}
	}

	/**
	 * Re-enables silent upgrade with the window saved for this uuid. When none is saved, or
	 * enabling fails, the user picks a window in the silence-upgrade fragment. Success refetches,
	 * so the checkbox and time row are rebuilt from the device's reply.
	 */
	private void startSilenceUpgrade() {
		DeviceItem selectedDevice = WAApplication.instance.tempDevice;
		String silenceTime = SilenceUpgradeStore.getInstance().getTime(selectedDevice.uuid);

		if (StringUtils.isBlank(silenceTime)) {
			openSilenceUpgradeFragment();
		} else {
			EmptyResultCallback callback = new EmptyResultCallback() {
				@Override
				public void onSuccess(Object result) {
					AppLog.AppLogger.log("MUZO-UI", "silence upgrade successful");
					refreshDevice();
				}

				@Override
				public void onFailure(Exception error) {
					AppLog.AppLogger.log("MUZO-UI", "silence upgrade failed");
					openSilenceUpgradeFragment();
				}
			};

			SilenceUpgradeService.enable(selectedDevice, silenceTime, callback);
		}
	}

	/**
	 * Opens ContainerActivity with FRAGMENT_TAG "silence_upgrade_fragment" while this page stays
	 * underneath. onResume here does not refetch.
	 */
	private void openSilenceUpgradeFragment() {
		Intent intent = new Intent(this, ContainerActivity.class)
			.putExtra("FRAGMENT_TAG", "silence_upgrade_fragment");
		startActivity(intent);
	}

	/**
	 * Cancels the password countdown before teardown, so its onFinish cannot run on a destroyed
	 * page. Then it unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		restartPasswordTimeout(false);
		super.onDestroy();
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(deviceUpdateReceiver);
	}
}
