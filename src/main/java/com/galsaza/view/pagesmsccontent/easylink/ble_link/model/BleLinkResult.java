/*
 * Result of a link attempt, filled only by setters: BleProtocol.parseResponse sets ip and uuid on
 * a success reply, or message and code on an error reply.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.model;

public class BleLinkResult {

    private int code;
    private String uuid;
    private String ip;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
