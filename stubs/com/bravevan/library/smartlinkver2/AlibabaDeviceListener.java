// Part of the replacement of the EasyLink (smartlink v2) Wi-Fi setup library (not served): told by
// EasyLinkConfig of each speaker that answers the setup when the product type is ALIBABA.
package com.bravevan.library.smartlinkver2;

import java.util.Map;

public interface AlibabaDeviceListener {

    /**
     * The answer of a speaker that joined the network: IP, UUID, SECURITY_MODE and MES.
     */
    void onDeviceFound(Map deviceInfo);

    /**
     * A text message from the library; this replacement sends none.
     */
    void onMessage(String message);
}
