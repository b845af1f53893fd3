/*
 * One process-wide map from UUID to DlnaService; putting a different service under a UUID, or
 * removing the UUID, closes the service it held.
 */
package com.galsaza.service;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the running {@link DlnaService} of each master device, keyed by the device UUID.
 */
public class DlnaServiceManager {

    private static final DlnaServiceManager instance = new DlnaServiceManager();

    private final ConcurrentHashMap<String, DlnaService> services = new ConcurrentHashMap<String, DlnaService>();

    public static DlnaServiceManager getInstance() {
        return instance;
    }

    public DlnaService getService(String uuid) {
        // ConcurrentHashMap.get throws on a null key, so a null uuid gives null here instead.
        return uuid == null ? null : services.get(uuid);
    }

    public DlnaService getDlnaService(String uuid) {
        return getService(uuid);
    }

    public void putService(String uuid, DlnaService service) {
        DlnaService old = services.put(uuid, service);
        // Putting the same instance again leaves it open; only a different, replaced service is
        // closed.
        if (old != null && old != service) {
            old.close();
        }
    }

    /** Ends the service's event subscriptions and forgets it. */
    public void removeService(String uuid) {
        if (uuid == null) {
            return;
        }
        DlnaService old = services.remove(uuid);
        if (old != null) {
            old.close();
        }
    }

    public void removeDevice(String uuid) {
        removeService(uuid);
    }

    public void clear() {
        // ConcurrentHashMap allows removing while its key set is iterated; entries added meanwhile
        // may or may not be visited.
        for (String uuid : services.keySet()) {
            removeService(uuid);
        }
    }
}
