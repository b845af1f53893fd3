// Stand-in for the BroadLink device/cloud SDK (not served): BLDNADevice, what the SDK code calls on it.
package cn.com.broadlink.sdk.data.controller;

import org.json.JSONObject;

public class BLDNADevice {
    private String did;

    private String extend;

    private JSONObject extendObject;

    private String fullName;

    private String gatewayId;

    private int id;

    private String info;

    private String key;

    private String lanaddr;

    private boolean lock;

    private String mac;

    private String name;

    private boolean newConfig;

    private String parentDid;

    private long password;

    private String pid;

    private long refreshTime;

    private int state;

    private int type;

    public String getDid() {
        return did;
    }

    public String getExtend() {
        return extend;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public int getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getKey() {
        return key;
    }

    public String getLanaddr() {
        return lanaddr;
    }

    public static Long getLastUpdateTime() {
        return null;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getParentDid() {
        return parentDid;
    }

    public long getPassword() {
        return password;
    }

    public String getPid() {
        return pid;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public boolean isLock() {
        return lock;
    }

    public boolean isNewConfig() {
        return newConfig;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setExtendObject(JSONObject extendObject) {
        this.extendObject = extendObject;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLanaddr(String lanaddr) {
        this.lanaddr = lanaddr;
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

    public void setNewConfig(boolean newConfig) {
        this.newConfig = newConfig;
    }

    public void setPassword(long password) {
        this.password = password;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }
}
