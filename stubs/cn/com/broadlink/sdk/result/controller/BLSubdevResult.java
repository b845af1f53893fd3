// Stand-in for the BroadLink device/cloud SDK (not served): BLSubdevResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

public class BLSubdevResult extends cn.com.broadlink.base.BLBaseResult {
    private int subdevStatus;

    public void setSubdevStatus(int subdevStatus) {
        this.subdevStatus = subdevStatus;
    }
}
