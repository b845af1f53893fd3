/*
 * Runs a short-lived service that waits for a Wi-Fi network state broadcast and then re-enables
 * every configured network once. onCreate clears the reenabled flag and registers the receiver for
 * NETWORK_STATE_CHANGED_ACTION. onReceive skips the disconnected, disconnecting and scanning
 * states; on the first other state it calls reenableAllAps, stops the service and logs the Wi-Fi
 * state. onDestroy unregisters the receiver, so the registration lasts exactly as long as the
 * service.
 */
package com.calvato.wificonfig;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.calvato.SdkLog;
import com.calvato.WifiUtils;

import java.util.List;

public class ReenableAllApsWhenNetworkStateChanged {
	public static class BackgroundService extends Service {
		private IntentFilter filter;
		private boolean reenabled;
		private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
					return;
				}
				NetworkInfo info = (NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				DetailedState state = info.getDetailedState();

				// Only states outside these three, such as connecting or connected, lead to the
				// re-enable.
				if (state == DetailedState.DISCONNECTED
						|| state == DetailedState.DISCONNECTING
						|| state == DetailedState.SCANNING) {
					return;
				}
				// only reenable once per service run
				if(reenabled)return;
				reenabled = true;

				reenableAllAps(context);
				BackgroundService.this.stopSelf();
				WifiManager wfm = (WifiManager) context.getApplicationContext()
						.getSystemService(WIFI_SERVICE);
				SdkLog.log("-------reenableAllAps----"+(wfm.getWifiState() == WifiManager.WIFI_STATE_ENABLED)+","+wfm.getConnectionInfo().getSSID()+" , "+wfm.getConnectionInfo().getIpAddress()+","+WifiUtils.getIpAddress3(context));

			}
		};
		
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		@Override
		public void onCreate() {
			super.onCreate();

			reenabled = false;
			filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			registerReceiver(stateReceiver, filter);
			SdkLog.log("-------schedule BackgroundService "+" with ---- NETWORK_STATE_CHANGED_ACTION");
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			unregisterReceiver(stateReceiver);
		}
	}

	private static void reenableAllAps(Context context) {
		WifiManager wfm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> cfgs = wfm.getConfiguredNetworks();
		// getConfiguredNetworks can return null, and then nothing is enabled.
		if (cfgs == null) {
			return;
		}

		for (WifiConfiguration c : cfgs) {
			// Passing false for disableOthers enables each network without turning the rest off,
			// which leaves the system free to choose any of them.
			wfm.enableNetwork(c.networkId, false);
		}
	}
}
