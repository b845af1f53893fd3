/*
 * Reads the current Wi-Fi SSID and DHCP gateway through WifiManager and decides from them whether
 * the phone sits on the device's access point; ApWifiManager uses it for that check and for the
 * address to connect to.
 */
package syledex.orvibo.com.config.accesspoint;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import syledex.orvibo.com.config.log.LogHelper;

public class WifiHelper {
    private WifiManager wifiManager;

    private static final String TAG = WifiHelper.class.getSimpleName();

    public WifiHelper(Context mContext) {
        wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Return the SSID of the wifi.
     */
    public String getSsid() {
        String ssid = null;
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null) {
            // getSSID() returns a UTF-8 name wrapped in double quotes, which stripQuotes removes
            // before the comparison.
            ssid = ApCrypto.stripQuotes(wifiInfo.getSSID());
            LogHelper.getInstance().debug("ssid:" + ssid);
        }
        return ssid;
    }


    /**
     * Is target network: the SSID (if known) contains the target and the gateway is in the device's AP subnet.
     */
    public boolean isTargetNetwork(String targetSsid) {
        String ssid = getSsid();


        // Only a known SSID that lacks the target rejects; an empty or unknown SSID falls through
        // to the gateway test, so an unknown SSID with a gateway matching one of the two prefixes
        // returns true.
        if (!TextUtils.isEmpty(ssid) && !"<unknown ssid>".equals(ssid) && !ssid.contains(targetSsid)) {
            return false;
        }
        String ip = getGatewayIp();
        if (ip != null && !ip.equals("0.0.0.0")) {
            // Prefix match on the dotted text, so any address beginning with either string passes.
            if (ip.startsWith("172.31.254") || ip.startsWith("192.168.5.1")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return the WifiInfo
     */
    public WifiInfo getWifiInfo() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        LogHelper.getInstance().debug("wifiInfo:" + wifiInfo);
        return wifiInfo;
    }


    /**
     * Return the gateway IP.
     */
    public String getGatewayIp() {
        String ip = null;
        DhcpInfo dhcpInfo = getDhcpInfo();
        if (dhcpInfo != null) {
            ip = Formatter.formatIpAddress(dhcpInfo.gateway);
            LogHelper.getInstance().debug("dhcpIp:" + ip);
        }
        return ip;
    }


    /**
     * Return the DhcpInfo
     */
    public DhcpInfo getDhcpInfo() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        LogHelper.getInstance().verbose("dhcpInfo:" + dhcpInfo);
        return dhcpInfo;
    }


}
