// Stand-in for the BroadLink device/cloud SDK (not served): BLManageRoomResult, what the SDK code calls on it.
package cn.com.broadlink.family.result;

public class BLManageRoomResult extends cn.com.broadlink.base.BLBaseResult {
    private String version;

    public String getVersion() {
        return version;
    }
}
