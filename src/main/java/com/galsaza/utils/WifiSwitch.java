/*
 * Moves the phone onto a given Wi-Fi network and then waits for a given device to appear. start
 * joins or creates the network, listens for network state broadcasts, and polls every 3 s for up
 * to 45 s. Once the receiver has reported a connection and the current SSID matches, a second poll
 * checks the device registry every 2 s for another 45 s. The listener gets onDeviceOnline on
 * success or onWifiTimeout when either window runs out. Both callbacks run on Timer threads, not
 * the main thread.
 */
package com.galsaza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.calvato.WifiUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiSwitch {
	private final String TAG = "WiFiSwitch";
	private Context context;
	private WifiManager wifiManager;

	private String deviceId;
	private String ssid;
	private String password;
	/**
	 * This flag is written by the receiver and read by the polling timer, so it only reflects the
	 * last CONNECTED or DISCONNECTED broadcast.
	 */
	private boolean connected = false;
	private WifiSwitchListener listener;

	public interface WifiSwitchListener {
		void onDeviceOnline(DeviceItem item);

		void onWifiTimeout();
	}

	public WifiSwitch(Context context, String deviceId, String ssid, String password, WifiSwitchListener listener) {
		this.context = context;
		this.deviceId = deviceId;
		this.ssid = ssid;
		this.password = password;
		this.listener = listener;
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void start() {
		connectWifi();
		registerWifiReceiver(context);
		// NETWORK_STATE_CHANGED_ACTION is a sticky broadcast, so registering delivers the current
		// state at once. connected can be true for the old network, which is why the timer also
		// compares SSIDs.
		startTimer();
	}

	private void connectWifi() {
		PendingTask export = new PendingTask(context);

		// An existing saved network is enabled directly. Otherwise the SSID must show up in the
		// scan results, or nothing is attempted this time.
		WifiConfiguration wconfig = WifiUtils.findConfiguredNetwork(context, ssid);

		if (wconfig == null) {
			// Create a new configuration for the specified SSID and connect
			AppLogger.log("DIRECT-LINK", "WiFiSwitch connectWiFi--- wconfig == null");

			ScanResult scanResult = findScanResult(ssid);
			if (scanResult != null) {
				AppLogger.log("DIRECT-LINK", "WiFiSwitch connectWiFi---  scanResult != null");

				int securityType = WifiUtils.getSecurityType(scanResult);
				// The SSID as scanned and its detected security type are combined with the stored
				// password.
				export.addAndEnable(export.createConfiguration(scanResult.SSID, password, securityType));

			} else {
				AppLogger.log("DIRECT-LINK", "WiFiSwitch connectWiFi---  scanResult == null");
			}
		}
		/*
		 * otherwise, try and enable what we have
		 */
		else {
			AppLogger.log("DIRECT-LINK", "WiFiSwitch connectWiFi--- wconfig != null");
			export.connectNetwork(wconfig);
		}

	}

	private void startTimer() {
		final long startTime = System.currentTimeMillis();
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Polling every 3000 ms against a 45000 ms limit gives about 15 ticks before the
				// timeout path runs.
				if (System.currentTimeMillis() - startTime > 45 * 1000) {
					// The receiver is unregistered here and on success, each at most once, because
					// unregistering twice throws.
					unregisterWifiReceiver(context);

					if (timer != null)
						timer.cancel();

					AppLogger.log("DIRECT-LINK", "WiFiSwitch startTimer--- wifi connect timeout!");
					if (null != listener)
						listener.onWifiTimeout();

					return;
				}

				if (connected) {
					AppLogger.log("DIRECT-LINK", "WiFiSwitch startTimer--- wifi is connected");

					WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					if (null != wifiManager) {
						// Quotes are removed before comparing, so ssid must be given without
						// quotes to match.
						String currentSSID = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");

						AppLogger.log("DIRECT-LINK", "WiFiSwitch startTimer--- want to connect to " + ssid + " current wifi is " + currentSSID);

						if (ssid.equals(currentSSID)) {
							AppLogger.log("DIRECT-LINK", "WiFiSwitch startTimer--- wifi connect successfully");
							unregisterWifiReceiver(context);

							// This timer is cancelled before the device poll starts, so only one
							// of the two windows is running at a time.
							timer.cancel();

							startDevTimer();
						} else {
							AppLogger.log("DIRECT-LINK", "WiFiSwitch startTimer--- not connected to correct wifi, go on...");
							// While connected to a different network, the join is retried on every
							// tick until the timeout.
							connectWifi();
						}
					}
				}
			}
		};

		timer.schedule(task, 0, 3000);
	}

	private void startDevTimer() {
		final long startTime = System.currentTimeMillis();
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// A fresh 45 s window starts here. At 2000 ms per tick this gives about 23
				// registry checks.
				if (System.currentTimeMillis() - startTime > 45 * 1000) {
					if (timer != null)
						timer.cancel();

					if (null != listener)
						listener.onWifiTimeout();

					AppLogger.log("DIRECT-LINK", "WiFiSwitch startDevTimer--- device online timeout");
					return;
				}

				DeviceItem item = DeviceRegistry.getInstance().findDevice(deviceId);
				if (null != item) {
					timer.cancel();

					AppLogger.log("DIRECT-LINK", "WiFiSwitch startDevTimer--- device online success: " + item.ssidName);

					// tempDevice is set before the listener runs, so the callback can read it.
					WAApplication.instance.tempDevice = item;
					if (null != listener)
						listener.onDeviceOnline(item);
				} else {
					AppLogger.log("DIRECT-LINK", "WiFiSwitch startDevTimer--- device not online, go on...");
				}

			}
		};

		timer.schedule(task, 0, 2000);
	}

	private void registerWifiReceiver(Context context) {
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, wifiFilter);
	}

	private void unregisterWifiReceiver(Context context) {
		context.unregisterReceiver(receiver);
	}

	final BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null)
				return;

			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// Wi-Fi on and off state changes are read but cause no action.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_ENABLED:
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					break;
				}
			}

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				NetworkInfo wifiInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (wifiInfo == null)
					return;

				NetworkInfo.State state = wifiInfo.getState();
				// Other states, such as CONNECTING, keep the previous flag value.
				if (state == NetworkInfo.State.CONNECTED) {
					AppLogger.log("DIRECT-LINK", "WiFiSwitch BroadcastReceiver WIFI CONNECTED");
					connected = true;
				} else if (state == NetworkInfo.State.DISCONNECTED) {
					connected = false;
					AppLogger.log("DIRECT-LINK", "WiFiSwitch BroadcastReceiver WIFI DISCONNECTED");
				}
			}
		}
	};

	private ScanResult findScanResult(String ssid) {
		// startScan only requests a scan, so getScanResults may return results from an earlier
		// scan.
		wifiManager.startScan();
		List<ScanResult> scanResults = wifiManager.getScanResults();
		if (scanResults != null) {
			for (ScanResult result : scanResults) {
				// Quotes are trimmed on both sides, so a quoted or unquoted ssid matches the
				// scanned name.
				if (WAApplication.trimQuotes(result.SSID).equals(WAApplication.trimQuotes(ssid)))
					return result;
			}
		}

		return null;
	}
}
