package com.zentalia.bonjour.socket;

import com.zentalia.bonjour.model.ServiceInfo;

/**
 * Device events of BonjourServiceManager.
 */
public interface DeviceCallback {

    /** A service was browsed, resolved and its address answered. */
    void onServiceFound(ServiceInfo info);

    /** A service said goodbye, or did not come back after the app returned or Wi-Fi reconnected. */
    void onServiceLost(ServiceInfo info);

    /** A stored service was seen again after the app returned or Wi-Fi reconnected. */
    void onServiceRecovered(ServiceInfo info);
}
