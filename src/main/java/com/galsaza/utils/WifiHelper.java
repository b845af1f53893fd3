package com.galsaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import com.calvato.WifiUtils;
import com.galsaza.app.WAApplication;

/**
 * The phone's Wi-Fi connection: the current network, whether the phone is on a speaker's own
 * hotspot, and signal quality.
 */
public class WifiHelper {

    /**
     * BSSID prefixes of the speakers' own hotspots, also without the leading zero that some phones
     * drop.
     */
    private static final String[] DEVICE_BSSID_PREFIXES = {"00:22:6c", "00:25:92", "0:22:6c", "0:25:92"};

    /**
     * The phone's current Wi-Fi connection.
     */
    public static WifiInfo getConnectionInfo() {
        // Uses the application context, so it works without an activity.
        return WifiUtils.getConnectionInfo3(WAApplication.instance);
    }

    public static WifiInfo getConnectionInfo2() {
        return getConnectionInfo();
    }

    /**
     * True when the phone is joined to a Wi-Fi network.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) WAApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks about Wi-Fi only, so this is true whenever Wi-Fi is joined, even if another network
        // is active.
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isWifiDisconnected() {
        return !isWifiConnected();
    }

    /**
     * True when the BSSID is that of a speaker's own hotspot.
     */
    public static boolean isDeviceBssid(String bssid) {
        if (bssid == null) {
            return false;
        }
        // Lower-cased first, because the prefixes are lower case.
        String lower = bssid.toLowerCase();
        for (String prefix : DEVICE_BSSID_PREFIXES) {
            if (lower.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the phone is joined to a speaker's own hotspot.
     */
    public static boolean isConnectedToDevice() {
        WifiInfo info = getConnectionInfo();
        // Needs both a live Wi-Fi connection and a hotspot BSSID.
        return info != null && isWifiConnected() && isDeviceBssid(info.getBSSID());
    }

    /**
     * The SSID without the double quotes that Android puts around it.
     */
    public static String stripQuotes(String ssid) {
        return WifiUtils.stripQuotes(ssid);
    }

    /**
     * Signal quality in percent for an RSSI in dBm: -100 dBm or less is 0, -50 dBm or more is 100,
     * linear between. A value that is not a number gives 0.
     */
    public static int rssiToQuality(String rssi) {
        int dbm;
        try {
            // Null or non-numeric text gives 0; spaces around the number are allowed.
            dbm = Integer.parseInt(rssi.trim());
        } catch (Exception e) {
            return 0;
        }
        if (dbm <= -100) {
            return 0;
        }
        if (dbm >= -50) {
            return 100;
        }
        // Two percent per dBm: -75 gives 50, and -60 gives 80.
        return 2 * (dbm + 100);
    }
}
