package com.galsaza.model;

/**
 * EventBus event: the phone's Wi-Fi changed state ("Connected" or "Disconnnected").
 */
public class WiFiCheckStatus {
    /**
     * Compared as exact text, with the disconnected value spelled as in the class comment.
     */
    private final String wifiStatus;

    public WiFiCheckStatus(String wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    public String getWifiStatus() {
        return wifiStatus;
    }
}
