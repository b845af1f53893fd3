/*
 * Wraps WifiManager calls for joining and forgetting saved networks, and builds WifiConfiguration
 * objects from an SSID, a password and a security code. Lookups by SSID query the saved networks
 * fresh on each call and skip entries whose status is DISABLED. createConfiguration removes a
 * matching saved entry before the caller adds the new one through addAndEnable.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.action.log.AppLog.AppLogger;
import com.calvato.WifiUtils;

import java.util.List;

public class PendingTask {
	private WifiManager wifiManager;
	private WifiInfo connectionInfo;
	private List<WifiConfiguration> configuredNetworks;
	private StringBuffer buffer = new StringBuffer();

	public PendingTask(Context context) {
		// The application context is used so the service lookup is not tied to the caller's
		// lifecycle.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		connectionInfo = wifiManager.getConnectionInfo();
		configuredNetworks = wifiManager.getConfiguredNetworks();
	}

	/**
	 * add the WIFI configuration, enable it and reassociate
	 * 
	 * @param config
	 */
	public void addAndEnable(WifiConfiguration config) {

		int networkId = wifiManager.addNetwork(config);
		// addNetwork returns the new id, or -1 on failure, and the id is written back into config.
		// Passing true to enableNetwork also disables the other saved networks so this one is
		// tried.
		config.networkId = networkId;
		boolean ischeck = wifiManager.enableNetwork(networkId, true);
		// The configuration is saved before reassociating so the new entry persists.
		wifiManager.saveConfiguration();
		wifiManager.reassociate();
		System.out.println("a--" + networkId);
		System.out.println("b--" + ischeck);
	}

	/**
	 * remove the WIFI configration by ssid A symbol
	 * 
	 * @param ssid
	 */
	public void removeNetwork(String ssid) {
		// Only an enabled saved entry is found, so a disabled one with this SSID is left in place.
		WifiConfiguration config = getConfigurationBySsid(ssid);

		if (config != null) {
			int networkId = config.networkId;
			// The network is disabled before removal and the change is saved afterwards.
			wifiManager.disableNetwork(networkId);
			wifiManager.removeNetwork(networkId);
			wifiManager.saveConfiguration();
		}

	}

	/**
	 * re on connect this WIFI
	 * 
	 * @param config
	 * @return whether the network was enabled
	 */
	public boolean reconnectNetwork(WifiConfiguration config) {
		// The current link is dropped and config is added as a new entry, even if it is already
		// saved. The result of enableNetwork is returned.
		wifiManager.disconnect();
		int netId = wifiManager.addNetwork(config);
		boolean flag = wifiManager.enableNetwork(netId, true);
		wifiManager.saveConfiguration();
		wifiManager.reconnect();
		return flag;
	}
	
	public void connectNetwork(WifiConfiguration config) {
		// Only the config's existing networkId is used, so config must already be saved.
		boolean flag = wifiManager.enableNetwork(config.networkId, true);
		wifiManager.reassociate();
		
		AppLogger.log("MUZO-UI", "connNetwork: " + flag);
	}

	/**
	 * create the WIFI configration by ssid password and the Security
	 * 
	 * @param ssid
	 * @param password
	 * @param type
	 * @return
	 */
	@SuppressWarnings("static-access")
	public WifiConfiguration createConfiguration(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();

		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		// Android stores plain-text SSIDs in double quotes. Example: Home becomes "Home" with the
		// quotes included.
		config.SSID = "\"" + ssid + "\"";

		config.status = WifiConfiguration.Status.ENABLED;

		// An enabled or current saved entry with the same SSID is removed first. Disabled entries are not
		// found by getConfigurationBySsid, so they remain.
		WifiConfiguration configuration = getConfigurationBySsid(ssid);
		if (configuration != null) {
			wifiManager.removeNetwork(configuration.networkId);
			wifiManager.saveConfiguration();
		}

		// Code 0 sets up an open network with an empty quoted WEP key. Code 1 sets up shared-key
		// WEP with the password as key 0. Code 2 sets up WPA-PSK with TKIP and CCMP. Any other
		// code returns the cleared config with only SSID and status set.
		if (type == 0) {
			config.preSharedKey = null;
			config.wepKeys[0] = "\"" + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (type == 1) {
			// hiddenSSID makes the platform probe for this SSID by name.
			config.hiddenSSID = true;
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (type == 2) {
			config.preSharedKey = "\"" + password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;
	}

	/**
	 * get WIFI configuration by ssid
	 * 
	 * @param ssid
	 * @return
	 */
	public WifiConfiguration getConfigurationBySsid(String ssid) {

		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null)
			return null;

		// The input is normalised with stripQuotes and then re-quoted to match the stored quoted
		// form, so Home and "Home" both match.
		String quoted = WifiUtils.stripQuotes(ssid);
		for (final WifiConfiguration config : configs) {

			if (config.SSID != null && config.SSID.equals("\"" + quoted + "\"")) {

				// The first SSID match decides the result: if it is disabled, null is returned
				// without checking later entries with the same SSID.
				return validateConfiguration(config);
			}
		}

		return null;
	}

	/**
	 * validate the configuration
	 * 
	 * @param configuration
	 * @return
	 */
	private WifiConfiguration validateConfiguration(WifiConfiguration configuration) {
		if (configuration != null)
			return configuration.status == WifiConfiguration.Status.DISABLED ? null : configuration;
		else
			return null;
	}

}
