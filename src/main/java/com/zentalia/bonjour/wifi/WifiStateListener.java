/*
 * Callback pair driven by WifiReceiver; the connected call carries the SSID, which may be empty.
 */
package com.zentalia.bonjour.wifi;

public interface WifiStateListener {

    void onWifiDisconnected();

    void onWifiConnected(String ssid);
}
