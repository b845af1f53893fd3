/*
 * Holds a Wi-Fi network's SSID, BSSID and a free-form tag, built from either the current
 * connection or a scan result. Two instances are compared by quote-stripped SSID, so values from
 * both sources can be matched.
 */
package com.calvato;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

public class AccessPoint {
    private String ssid;

    private String bssid;

    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public AccessPoint(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Android's WifiInfo.getSSID usually wraps the name in double quotes, unlike ScanResult.SSID.
     * Because equals strips them, "\"Cam\"" from here matches "Cam" from a scan. Null input yields
     * null.
     */
    public static AccessPoint fromWifiInfo(WifiInfo wifiInfo) {
        if (wifiInfo != null) {
            return new AccessPoint(wifiInfo.getSSID(), wifiInfo.getBSSID());
        }
        return null;
    }

    public static AccessPoint fromScanResult(ScanResult wifiInfo) {
        if (wifiInfo != null) {
            return new AccessPoint(wifiInfo.SSID, wifiInfo.BSSID);
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // A null SSID on this side, or a null SSID or BSSID on the other, makes the objects
        // unequal even when the other fields agree.
        if (o == null || !(o instanceof AccessPoint) || ssid == null) {
            return false;
        }
        AccessPoint other = (AccessPoint) o;
        if (other.ssid == null || other.bssid == null) {
            return false;
        }
        // only the SSIDs are compared
        String lssid = WifiUtils.stripQuotes(ssid);
        String lbssid = WifiUtils.stripQuotes(bssid);
        String rssid = WifiUtils.stripQuotes(other.getSsid());
        String rbssid = WifiUtils.stripQuotes(other.getBssid());
        if (lssid.equals(rssid)) {
            return true;
        }
        return false;
    }
}
