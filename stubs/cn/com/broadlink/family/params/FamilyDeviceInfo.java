// Stand-in for the BroadLink device/cloud SDK (not served): FamilyDeviceInfo, what the SDK code calls on it.
package cn.com.broadlink.family.params;

public class FamilyDeviceInfo {
    private String did;

    private String extend;

    private String familyId;

    private String key;

    private boolean lock;

    private String mac;

    private String name;

    private int pairId;

    private int password;

    private String pid;

    private String roomId;

    private String subDid;

    private int type;

    public String getDid() {
        return did;
    }

    public String getExtend() {
        return extend;
    }

    public String getKey() {
        return key;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getPairId() {
        return pairId;
    }

    public int getPassword() {
        return password;
    }

    public String getPid() {
        return pid;
    }

    public String getSubDid() {
        return subDid;
    }

    public int getType() {
        return type;
    }

    public boolean isLock() {
        return lock;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPairId(int pairId) {
        this.pairId = pairId;
    }

    public void setPassword(int password) {
        this.password = password;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSubDid(String subDid) {
        this.subDid = subDid;
    }

    public void setType(int type) {
        this.type = type;
    }
}
