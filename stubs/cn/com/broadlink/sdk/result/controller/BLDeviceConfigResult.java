// Stand-in for the BroadLink device/cloud SDK (not served): BLDeviceConfigResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

public class BLDeviceConfigResult extends cn.com.broadlink.base.BLBaseResult {
    private String deviceName;

    private String did;

    public String getDeviceName() {
        return deviceName;
    }

    public String getDid() {
        return did;
    }
}
