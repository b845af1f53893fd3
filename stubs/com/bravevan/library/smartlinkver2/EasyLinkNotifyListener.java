// Part of the replacement of the EasyLink (smartlink v2) Wi-Fi setup library (not served): told by
// EasyLinkConfig of each speaker that answers the setup (see EasyLinkConfig.set...).
package com.bravevan.library.smartlinkver2;

import java.util.Map;

public interface EasyLinkNotifyListener {

    /**
     * The answer of a speaker that joined the network: IP, UUID, SECURITY_MODE and, if sent, MES.
     */
    void onNotify(Map notification);
}
