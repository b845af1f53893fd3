package com.galsaza.view.pagesdevcenter.device_unity_test;

/**
 * Event of the on/off test: a speaker came online (status 4) or went offline (status 5).
 */
public class EventDevOnlineMessage {

    private String devIP;
    /**
     * 4 means online and 5 means offline. It is 0, matching neither, until set.
     */
    private int status;
    private String uuid;

    public String getDevIP() {
        return devIP;
    }

    public void setDevIP(String devIP) {
        this.devIP = devIP;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
