// Stand-in for the BroadLink device/cloud SDK (not served): StatusItem, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

public class StatusItem {
    private String did;

    private int onlineState;

    public String getDid() {
        return did;
    }

    public int getOnlineState() {
        return onlineState;
    }
}
