// Stand-in for the BroadLink device/cloud SDK (not served): ApInfo, what the SDK code calls on it.
package cn.com.broadlink.sdk.data.controller;

public class ApInfo {
    private String ssid;

    private int type;

    public String getSsid() {
        return ssid;
    }

    public int getType() {
        return type;
    }
}
