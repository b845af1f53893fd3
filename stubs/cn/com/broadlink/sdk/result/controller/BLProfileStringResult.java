// Stand-in for the BroadLink device/cloud SDK (not served): BLProfileStringResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

public class BLProfileStringResult extends cn.com.broadlink.base.BLBaseResult {
    private String profile;

    public String getProfile() {
        return profile;
    }
}
