package com.galsaza.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * The internet as the app's reachability checks see it: an HTTP proxy on this machine that answers
 * every request outside the loopback network with "204 No Content", so that a run without internet
 * access still finds the phone's Wi-Fi online. The speakers (127.*) are reached directly.
 */
public final class StandInInternet {

    private StandInInternet() {
    }

    /** Starts the proxy on address (a free port) and points the JVM's HTTP proxy settings at it. */
    public static HttpServer start(String address) throws IOException {
        // Port 0 lets the system choose a free port; the port actually bound is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress(address, 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends no body, as a 204 answer requires.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", address);
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*");
        return server;
    }
}
