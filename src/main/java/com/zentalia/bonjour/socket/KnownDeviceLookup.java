/*
 * Single-method callback that receives the ServiceInfo of a found service.
 */
package com.zentalia.bonjour.socket;

import com.zentalia.bonjour.model.ServiceInfo;

public interface KnownDeviceLookup {

    void onServiceFound(ServiceInfo info);
}
