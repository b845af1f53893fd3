package com.galsaza.view.pageintercomview;

/**
 * A speaker that can receive an intercom message: its address, name, whether the user picked it,
 * and the state it reported ("FREE", "BUSY" or "NOMEMORY").
 */
public class IntercomDevice {

    /**
     * Keys the sockets in IntercomSender, so it never changes.
     */
    public final String ip;
    public String name = "";
    public String uuid = "";
    public boolean selected = false;
    /**
     * Empty until IntercomSender's query sets it. Unreachable speakers get "BUSY".
     */
    public String status = "";

    public IntercomDevice(String ip) {
        this.ip = ip;
    }
}
