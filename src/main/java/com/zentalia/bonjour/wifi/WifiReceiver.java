/*
 * Translates two system Wi-Fi broadcasts into WifiStateListener calls. A Wi-Fi state change can
 * only report disconnection, while a network state change reports either connected, with the
 * current SSID, or disconnected. Intermediate states such as enabling or connecting produce no
 * call.
 */
package com.zentalia.bonjour.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Turns Wi-Fi state and network state broadcasts into connected and disconnected calls; both
 * actions can report the same change, so the listener sees repeats.
 */
public class WifiReceiver extends BroadcastReceiver {

    private final WifiStateListener listener;

    public WifiReceiver(WifiStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with a null listener ignores every broadcast.
        if (listener == null || intent == null) {
            return;
        }
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra defaults to the unknown state, which matches neither disabled value,
            // so nothing is reported.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_DISABLING) {
                listener.onWifiDisconnected();
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null) {
                return;
            }
            if (networkInfo.isConnected()) {
                listener.onWifiConnected(currentSsid(context));
            } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                listener.onWifiDisconnected();
            }
        }
    }

    private static String currentSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        // Gives an empty string when there is no Wi-Fi manager or no connection info; otherwise
        // the SSID is returned unchanged from the platform.
        return wifiInfo != null ? wifiInfo.getSSID() : "";
    }
}
