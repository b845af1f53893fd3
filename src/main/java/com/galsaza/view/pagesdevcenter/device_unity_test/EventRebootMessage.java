package com.galsaza.view.pagesdevcenter.device_unity_test;

/**
 * Event of the reboot test: a speaker came back (status 4) or went away (status 5).
 */
public class EventRebootMessage {

    private String IP;
    private int status;
    /**
     * Null until setUpnp_uuid; the constructor takes only IP and status.
     */
    private String upnp_uuid;

    public EventRebootMessage(String IP, int status) {
        this.IP = IP;
        this.status = status;
    }

    public String getIP() {
        return IP;
    }

    public int getStatus() {
        return status;
    }

    public String getUpnp_uuid() {
        return upnp_uuid;
    }

    public void setUpnp_uuid(String upnp_uuid) {
        this.upnp_uuid = upnp_uuid;
    }
}
