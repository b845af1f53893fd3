/*
 * A mutable event, filled through its setters: uuid names the device and event_dev_status gives
 * its new state.
 */
package com.galsaza.model.event_bus;

/**
 * EventBus event: a device's online state changed (event_dev_status 1: the device went offline).
 */
public class DeviceStatusEventMessage {
    private String uuid;
    private int event_dev_status;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getEvent_dev_status() {
        return event_dev_status;
    }

    public void setEvent_dev_status(int event_dev_status) {
        this.event_dev_status = event_dev_status;
    }

    /**
     * Prints both fields, for example "DeviceStatusEventMessage [uuid=abc, event_dev_status=1]".
     */
    @Override
    public String toString() {
        return "DeviceStatusEventMessage [uuid=" + uuid + ", event_dev_status=" + event_dev_status + "]";
    }
}
