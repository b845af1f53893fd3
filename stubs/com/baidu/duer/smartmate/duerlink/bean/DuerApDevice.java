// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a speaker seen as a Wi-Fi access point.
package com.baidu.duer.smartmate.duerlink.bean;

public class DuerApDevice {
    private final String ssid;

    public DuerApDevice(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }
}
