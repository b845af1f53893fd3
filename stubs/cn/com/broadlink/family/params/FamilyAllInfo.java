// Stand-in for the BroadLink device/cloud SDK (not served): FamilyAllInfo, what the SDK code calls on it.
package cn.com.broadlink.family.params;

import java.util.List;

public class FamilyAllInfo {
    private List<FamilyDeviceInfo> deviceList;

    private List<EndpointInfo> endpointList;

    private FamilyInfo familyInfo;

    private List<RoomInfo> roomList;

    private List<FamilyDeviceInfo> subDeviceList;

    public List<FamilyDeviceInfo> getDeviceList() {
        return deviceList;
    }

    public List<EndpointInfo> getEndpointList() {
        return endpointList;
    }

    public FamilyInfo getFamilyInfo() {
        return familyInfo;
    }

    public List<RoomInfo> getRoomList() {
        return roomList;
    }

    public List<FamilyDeviceInfo> getSubDeviceList() {
        return subDeviceList;
    }
}
