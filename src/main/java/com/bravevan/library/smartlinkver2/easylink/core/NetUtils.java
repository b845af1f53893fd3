/*
 * Reads the device's Wi-Fi IPv4 address and formats it as dotted text, returning null when the
 * context, Wi-Fi service or connection info is missing or Wi-Fi is off.
 */
package com.bravevan.library.smartlinkver2.easylink.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetUtils {

	
	
	public static String  intToIp(int ip)
    {   	
      // The int holds the lowest octet first: 0x0101A8C0 gives 192.168.1.1. Shifts bind tighter
      // than &, so each term masks exactly one byte.
      return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "." + (0xFF & ip >> 16) + "."
        + (0xFF & ip >> 24);
    }
	
	
	
	public static String getWifiIp(Context context) {
	    if (context == null) {
	        return null;
	    }

	    WifiManager manager = (WifiManager) context.getApplicationContext().
	            getSystemService(Context.WIFI_SERVICE);
	    if (manager == null) {
	        return null;
	    }

	    boolean available = manager.isWifiEnabled();
	    if (!available) {
	        return null;
	    }

	    WifiInfo wifiInfo = manager.getConnectionInfo();
	    if (wifiInfo == null) {
	        return null;
	    }

	    return intToIp(wifiInfo.getIpAddress());  
	}
}
