// Stand-in for the BroadLink device/cloud SDK (not served): BLQueryDeviceStatusResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

import java.util.List;

public class BLQueryDeviceStatusResult extends cn.com.broadlink.base.BLBaseResult {
    private List<StatusItem> statusItems;

    public List<StatusItem> getStatusItems() {
        return statusItems;
    }
}
