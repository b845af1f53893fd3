// Stand-in for the BroadLink device/cloud SDK (not served): EndpointInfo, what the SDK code calls on it.
package cn.com.broadlink.family.params;

import java.util.List;

public class EndpointInfo {
    private int deviceFlag;

    private List<DeviceItem> deviceList;

    private String endpointId;

    private String extend;

    private String familyId;

    private String icon;

    private String name;

    private int order;

    private String roomId;

    private int state;

    private int type;

    public int getDeviceFlag() {
        return deviceFlag;
    }

    public List<DeviceItem> getDeviceList() {
        return deviceList;
    }

    public String getEndpointId() {
        return endpointId;
    }

    public String getExtend() {
        return extend;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getType() {
        return type;
    }

    public void setDeviceFlag(int deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    public void setDeviceList(List<DeviceItem> deviceList) {
        this.deviceList = deviceList;
    }

    public void setEndpointId(String endpointId) {
        this.endpointId = endpointId;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** A device of an endpoint. */
    public static class DeviceItem {
        private String did;
        private String subDid;
        private String context;

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getSubDid() {
            return subDid;
        }

        public void setSubDid(String subDid) {
            this.subDid = subDid;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }
    }
}
