// Stand-in for the BroadLink device/cloud SDK (not served): BLBaseBodyResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

public class BLBaseBodyResult extends cn.com.broadlink.base.BLBaseResult {
    private String body;

    public String getBody() {
        return body;
    }
}
