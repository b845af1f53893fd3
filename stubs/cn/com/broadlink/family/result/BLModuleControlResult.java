// Stand-in for the BroadLink device/cloud SDK (not served): BLModuleControlResult, what the SDK code calls on it.
package cn.com.broadlink.family.result;

public class BLModuleControlResult extends cn.com.broadlink.base.BLBaseResult {
    private String endpointId;

    private String version;

    public String getEndpointId() {
        return endpointId;
    }

    public String getVersion() {
        return version;
    }
}
