/*
 * Keeps one live UartClient per service name in a static map guarded by the class lock. put,
 * remove and clear take clients out of the map while holding the lock, and call disconnect only
 * after releasing it, so a slow close never blocks other callers.
 */
package com.zentalia.bonjour.store;

import com.zentalia.bonjour.socket.UartClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The long connections, by service name. Removing a connection closes it.
 */
public class ConnectionStore {

    private static final Map<String, UartClient> connections = new HashMap<>();

    /** A second connection under the same name replaces the first, which is closed. */
    public static void put(String serviceName, UartClient client) {
        UartClient previous;
        synchronized (ConnectionStore.class) {
            previous = connections.put(serviceName, client);
        }
        // Putting the same client again under its own name keeps it open, instead of disconnecting
        // the client that was just stored.
        if (previous != null && previous != client) {
            previous.disconnect();
        }
    }

    public static void remove(String serviceName) {
        UartClient client;
        synchronized (ConnectionStore.class) {
            client = connections.remove(serviceName);
        }
        if (client != null) {
            client.disconnect();
        }
    }

    public static void clear() {
        List<UartClient> clients;
        synchronized (ConnectionStore.class) {
            // The values are copied before the map is cleared so the clients can still be
            // disconnected after the lock is released.
            clients = new ArrayList<>(connections.values());
            connections.clear();
        }
        for (UartClient client : clients) {
            client.disconnect();
        }
    }
}
