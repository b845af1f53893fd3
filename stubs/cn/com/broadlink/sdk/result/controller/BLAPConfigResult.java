// Stand-in for the BroadLink device/cloud SDK (not served): BLAPConfigResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

public class BLAPConfigResult extends cn.com.broadlink.base.BLBaseResult {
    private String did;

    private String pid;

    public String getDid() {
        return did;
    }

    public String getPid() {
        return pid;
    }
}
