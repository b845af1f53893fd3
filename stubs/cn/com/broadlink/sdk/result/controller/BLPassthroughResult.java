// Stand-in for the BroadLink device/cloud SDK (not served): BLPassthroughResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

public class BLPassthroughResult extends cn.com.broadlink.base.BLBaseResult {
    private byte[] data;

    public byte[] getData() {
        return data;
    }
}
