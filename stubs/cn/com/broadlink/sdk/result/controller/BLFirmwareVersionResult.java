// Stand-in for the BroadLink device/cloud SDK (not served): BLFirmwareVersionResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

public class BLFirmwareVersionResult extends cn.com.broadlink.base.BLBaseResult {
    private String version;

    public String getVersion() {
        return version;
    }
}
