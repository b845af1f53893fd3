package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calvato.WifiUtils;

/**
 * Addresses of the phone's Wi-Fi connection.
 */
public class WifiInfoUtils {

    /**
     * The phone's IPv4 address on the Wi-Fi network, e.g. "192.168.1.23".
     */
    public static String getIpAddress(Context context) {
        return WifiUtils.getIpAddress3(context);
    }

    /**
     * The Wi-Fi network's gateway (the router, or the speaker on its own hotspot); null when Wi-Fi
     * is off.
     */
    public static String getGatewayAddress(Context context) {
        return WifiUtils.getGatewayIp(context);
    }

    /**
     * The name of the Wi-Fi network the phone is on, without quotes, or null when there is none.
     */
    public static String getWifiSsid(Context context) {
        WifiInfo info = WifiUtils.getConnectionInfo3(context);
        // Android reports UNKNOWN_SSID when the name is not available to the app; it is treated as
        // no network.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        // Removes the quotes that Android puts around the name.
        return WifiUtils.stripQuotes(info.getSSID());
    }
}
