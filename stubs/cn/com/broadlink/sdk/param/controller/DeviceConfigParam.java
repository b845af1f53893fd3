// Stand-in for the BroadLink device/cloud SDK (not served): DeviceConfigParam, what the SDK code calls on it.
package cn.com.broadlink.sdk.param.controller;

public class DeviceConfigParam {
    private String password;

    private String ssid;

    private int version;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
