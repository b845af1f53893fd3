/*
 * Static helpers around Android's WifiManager: reading scan results and the current connection,
 * finding networks by SSID or prefix, formatting addresses and enabling saved configurations.
 * SSIDs are mostly compared after stripQuotes, because the platform reports them quoted in some
 * places and bare in others. Every helper reaches the service through the application context.
 */
package com.calvato;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class WifiUtils {

    public static boolean isWifiEnabled2(Context context) {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    /**
     * Starts a scan and blocks the caller for millis before reading results. If the scan has not
     * finished by then, the list returned is the previously cached one.
     */
    public static List<ScanResult> scanWithDelay(Context context, long millis) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        List<ScanResult> result = wifiManager.getScanResults();
        return result;
    }

    public static List<ScanResult> getScanResults2(Context context) {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getScanResults();
    }

    /**
     * Returns the first cached result whose quote-stripped SSID equals the stripped argument; a
     * null SSID or no match gives null. No new scan is started.
     */
    public static ScanResult findScanResultBySsid(String ssid, Context context) {
        if (ssid != null) {
            String cssid = stripQuotes(ssid);
            List<ScanResult> results = getScanResults2(context);
            for (ScanResult result : results) {
                String cResultSsid = stripQuotes(result.SSID);
                if (cResultSsid.equals(cssid)) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Checks the cached results first and only then scans, which blocks for 8 seconds. Empty SSIDs
     * are skipped, so hidden networks never match a prefix, and the first match in list order
     * wins.
     */
    public static ScanResult findScanResultByPrefix(Context context, String ssidPrefix) {
        if (context != null) {
            List<ScanResult> results = getScanResults2(context);
            for (ScanResult result : results) {
                String ssid = stripQuotes(result.SSID);
                if (ssid.length() > 0 && ssid.startsWith(ssidPrefix)) {
                    return result;
                }
            }
            List<ScanResult> scanResults = WifiUtils.scanWithDelay(context, 8000);
            for (ScanResult result : scanResults) {
                String ssid = stripQuotes(result.SSID);
                if (ssid.length() > 0 && ssid.startsWith(ssidPrefix)) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Reads the address lowest byte first, as WifiInfo and DhcpInfo report it, so 0x0501A8C0 gives
     * 192.168.1.5. The mask keeps each part within 0 to 255 even when the sign bit is set.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    public static String getIpAndSsid(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wifi_service = (WifiManager) context.getApplicationContext()
                .getSystemService(context.WIFI_SERVICE);
        if (wifi_service == null) {
            return null;
        }
        if (!wifi_service.isWifiEnabled()) {
            return null;
        }

        WifiInfo wifiinfo = wifi_service.getConnectionInfo();
        if (wifiinfo == null) {
            return null;
        }

        String ip = WifiUtils.intToIp(wifiinfo.getIpAddress());
        Log.e("GETIP", "ip: " + ip);
        // The SSID is appended as the platform reports it, so it may still carry its quotes.
        return ip + " " + wifiinfo.getSSID();
    }

    public static String getGatewayIp(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wifi_service = (WifiManager) context.getApplicationContext()
                .getSystemService(context.WIFI_SERVICE);
        if (wifi_service == null) {
            return null;
        }
        if (!wifi_service.isWifiEnabled()) {
            return null;
        }

        DhcpInfo wifiinfo = wifi_service.getDhcpInfo();
        if (wifiinfo == null) {
            return null;
        }
        // Goes through intToIp, so the gateway is read in the same byte order as the device
        // address.
        String ip = WifiUtils.intToIp(wifiinfo.gateway);
        return ip;
    }


    public static WifiInfo getConnectionInfo3(Context context) {
        WifiManager wifi_service = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi_service.getConnectionInfo();
    }

    /**
     * Removes at most one leading and one trailing double quote: "\"Home\"" becomes Home, a lone
     * quote becomes the empty string, and null stays null.
     */
    public static String stripQuotes(String text) {
        String result = null;
        if (text != null) {
            result = text;
            if (result.startsWith("\"")) {
                result = result.substring(1);
            }
            if (result.endsWith("\"")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    public static String getIpAddress3(Context context) {
        WifiManager wifi_service = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifi_service.getConnectionInfo();
        int address = wifiinfo.getIpAddress();
        // Same byte order as intToIp, lowest byte first.
        return String.format("%d.%d.%d.%d",
                (address & 0xff), (address >> 8 & 0xff), (address >> 16 & 0xff),
                (address >> 24 & 0xff));
    }

    /**
     * Writes each byte as two lowercase hex digits, padding values below 0x10 with a zero, so
     * {0x0A, 0xFF} gives "0aff". An empty array gives the empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        if (bytes == null) {
            return null;
        }

        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            String hv = Integer.toHexString(value);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * Matches saved configurations by quote-stripped SSID and returns the first hit; a null list
     * from the platform yields null.
     */
    public static WifiConfiguration findConfiguredNetwork(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> cfgList = wifiManager.getConfiguredNetworks();
        if (cfgList == null) {
            return null;
        }
        String cssid = stripQuotes(ssid);
        for (WifiConfiguration config : cfgList) {
            String cconfigSsid = WifiUtils.stripQuotes(config.SSID);
            if (cconfigSsid != null && cconfigSsid.equals(cssid)) {
                return config;
            }
        }
        return null;
    }

    public static void enableConfiguredNetwork(Context context, WifiConfiguration wifiConfiguration) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return;
        }
        // Here the SSIDs are compared exactly, quotes included, so the argument must carry the
        // form the platform stores. Only the first match is enabled, and passing true to
        // enableNetwork also disables the other saved networks before reconnect.
        for (WifiConfiguration ws : configurations) {
            if (ws.SSID != null && ws.SSID.equals(wifiConfiguration.SSID)) {
                int id = ws.networkId;
                wifiManager.enableNetwork(id, true);
                wifiManager.reconnect();
                break;
            }
        }
    }

    public static void prepareWifi(Context context, int type) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    }

    /**
     * The checks run in the order WEP, PSK, EAP. So "[WPA2-PSK-CCMP][ESS]" gives 2,
     * "[WPA2-EAP-CCMP]" gives 3, capabilities naming both PSK and EAP give 2, and anything else
     * gives 0.
     */
    public static int getSecurityType(ScanResult result) {
        int SECURITY_NONE = 0;
        int SECURITY_WEP = 1;
        int SECURITY_PSK = 2;
        int SECURITY_EAP = 3;
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }
}
