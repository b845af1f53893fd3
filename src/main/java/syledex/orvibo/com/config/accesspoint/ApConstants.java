/*
 * Holds the SSID prefix that ApWifiManager passes to WifiHelper.isTargetNetwork when checking the
 * network.
 */
package syledex.orvibo.com.config.accesspoint;

public class ApConstants {
    public static String ssidPrefix = "HomeMate_AP";
}
