// Stand-in for the BroadLink device/cloud SDK (not served): BLStdControlResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

public class BLStdControlResult extends cn.com.broadlink.base.BLBaseResult {
    private cn.com.broadlink.sdk.data.controller.BLStdData data;

    public cn.com.broadlink.sdk.data.controller.BLStdData getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = (cn.com.broadlink.sdk.data.controller.BLStdData) data;
    }
}
