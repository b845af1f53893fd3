/*
 * Plain data holder for one speaker. The IP, security and result_data fields are public and read
 * directly, while the master flag, names, uuid and router sit behind getters and setters; nothing
 * here checks or derives any value.
 */
package com.galsaza.action.log.firmware;

/**
 * A speaker whose system log goes with a feedback report: a master, or a slave reached through
 * its master (router = the master's uuid). result_data receives the log text.
 */
public class DeviceInfoParam {
    /**
     * These three fields have setters below but no getters, so callers read them as fields;
     * result_data has neither and can only be filled by direct assignment.
     */
    public String masterDevIP;
    public String slaveDevIP;
    public String security;
    public String result_data;
    /**
     * Stays false until setbMasterDev(true) is called.
     */
    private boolean bMasterDev;
    private String masterName;
    private String slaveName;
    private String uuid;
    private String router;

    public boolean isbMasterDev() {
        return bMasterDev;
    }

    public void setbMasterDev(boolean bMasterDev) {
        this.bMasterDev = bMasterDev;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getSlaveName() {
        return slaveName;
    }

    public void setSlaveName(String slaveName) {
        this.slaveName = slaveName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public void setMasterDevIP(String masterDevIP) {
        this.masterDevIP = masterDevIP;
    }

    public void setSlaveDevIP(String slaveDevIP) {
        this.slaveDevIP = slaveDevIP;
    }
}
