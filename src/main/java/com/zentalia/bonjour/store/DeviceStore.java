package com.zentalia.bonjour.store;

import com.zentalia.bonjour.model.ServiceInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The services reported found, by service name; kept across background and Wi-Fi loss so those
 * paths can check which ones came back.
 */
public class DeviceStore {

    /**
     * Keeps first insertion order, so getAll lists services in the order first stored. Putting a
     * name again replaces the entry but keeps its place.
     */
    private static final Map<String, ServiceInfo> devices = new LinkedHashMap<>();

    public static synchronized void put(String serviceName, ServiceInfo info) {
        devices.put(serviceName, info);
    }

    public static synchronized void remove(String serviceName) {
        devices.remove(serviceName);
    }

    public static synchronized void clear() {
        devices.clear();
    }

    /** A copy, so callers may go through it while services are added or removed. */
    public static synchronized List<ServiceInfo> getAll() {
        return new ArrayList<>(devices.values());
    }
}
