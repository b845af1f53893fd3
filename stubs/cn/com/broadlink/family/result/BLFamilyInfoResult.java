// Stand-in for the BroadLink device/cloud SDK (not served): BLFamilyInfoResult, what the SDK code calls on it.
package cn.com.broadlink.family.result;

import cn.com.broadlink.family.params.FamilyInfo;
import cn.com.broadlink.family.params.RoomInfo;
import java.util.List;

public class BLFamilyInfoResult extends cn.com.broadlink.base.BLBaseResult {
    private FamilyInfo familyInfo;

    private List<RoomInfo> roomList;

    public FamilyInfo getFamilyInfo() {
        return familyInfo;
    }

    public List<RoomInfo> getRoomList() {
        return roomList;
    }
}
