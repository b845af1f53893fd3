// Part of the replacement of the soft-AP setup library of the speaker maker (not served): what
// one soft-AP setup needs to remember: the phone's router (source), the speaker's soft AP
// (target), the router's saved configuration and the phone's IP on the router.
package com.calvato;

import android.net.wifi.WifiConfiguration;

public class ConnectSession {
    private AccessPoint sourceAp;
    private AccessPoint targetAp;
    private WifiConfiguration networkConfig;
    private String sourceIp;

    public AccessPoint getSourceAp() {
        return sourceAp;
    }

    public void setSourceAp(AccessPoint sourceAp) {
        this.sourceAp = sourceAp;
    }

    public AccessPoint getTargetAp() {
        return targetAp;
    }

    public void setTargetAp(AccessPoint targetAp) {
        this.targetAp = targetAp;
    }

    public WifiConfiguration getNetworkConfig() {
        return networkConfig;
    }

    public void setNetworkConfig(WifiConfiguration networkConfig) {
        this.networkConfig = networkConfig;
    }

    public void setSourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
    }

    /**
     * The last field of the connect command: the phone's IP on the router ("" when unknown).
     */
    public String getConnectParams() {
        return sourceIp == null ? "" : sourceIp;
    }
}
