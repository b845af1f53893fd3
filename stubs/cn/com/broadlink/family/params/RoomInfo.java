// Stand-in for the BroadLink device/cloud SDK (not served): RoomInfo, what the SDK code calls on it.
package cn.com.broadlink.family.params;

public class RoomInfo {
    private String action;

    private String name;

    private String roomId;

    private int type;

    public String getName() {
        return name;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getType() {
        return type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
