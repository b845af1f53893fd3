package com.zentalia.bonjour.store;

import com.zentalia.bonjour.model.ServiceInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * A timer holding the services known before a foreground or Wi-Fi return; the ones that browsing
 * marks found drop out, and what is left when the timer fires counts as lost.
 */
public class LostServiceTimer extends Timer {

    private final Map<String, ServiceInfo> pending = new LinkedHashMap<>();

    public LostServiceTimer(List<ServiceInfo> services) {
        // Runs on a daemon thread, so a pending timer does not keep the process alive.
        super(true);
        for (ServiceInfo info : services) {
            // A later service with the same name replaces the earlier one in its first position.
            pending.put(info.getServiceName(), info);
        }
    }

    /** Returns the pending entry of the same service name, now taken out, or null if none. */
    public synchronized ServiceInfo markFound(ServiceInfo info) {
        // A second call for the same name returns null, so only the first sighting takes the entry
        // out.
        return pending.remove(info.getServiceName());
    }

    public synchronized List<ServiceInfo> getLostServices() {
        return new ArrayList<>(pending.values());
    }
}
