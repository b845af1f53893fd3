/*
 * Single-method callback that receives the ServiceInfo of a lost service.
 */
package com.zentalia.bonjour.socket;

import com.zentalia.bonjour.model.ServiceInfo;

public interface ServiceLostListener {

    void onServiceLost(ServiceInfo info);
}
