// Part of the replacement of the soft-AP setup library of the speaker maker (not served): joins
// the phone to a Wi-Fi network through WifiManager.
package com.calvato.wificonfig;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiConfigHelper {

    /**
     * Joins the network ssid, using its saved configuration or, when there is none, adding it as
     * an open network (a speaker's soft AP is open). Returns the network id, or -1 on failure.
     */
    public static int connectToNetwork(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || ssid == null) {
            return -1;
        }
        String quoted = "\"" + ssid + "\"";
        int networkId = -1;
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured != null) {
            for (WifiConfiguration config : configured) {
                if (quoted.equals(config.SSID) || ssid.equals(config.SSID)) {
                    networkId = config.networkId;
                    break;
                }
            }
        }
        if (networkId == -1) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quoted;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            networkId = wifiManager.addNetwork(config);
        }
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            return -1;
        }
        wifiManager.reconnect();
        return networkId;
    }
}
