// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a bound speaker of the account.
package com.baidu.duer.smartmate.out.bean;

public class DeviceBean {
    private String deviceId;
    private String clientId;

    public String getDeviceId() {
        return deviceId;
    }

    public String getClientId() {
        return clientId;
    }
}
