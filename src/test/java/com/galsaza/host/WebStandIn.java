package com.galsaza.host;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Outside web services that a job calls (an internet probe, a sign-in server), answered on this
 * machine: each path gives a fixed answer; every request is kept as "METHOD path?query body".
 */
public final class WebStandIn implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public WebStandIn(String address) throws IOException {
        // Port 0 lets the system pick a free port, so build addresses with url() or answer(),
        // which read the bound port back. A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(address, 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                // With a 4096-byte buffer, read returns -1 at end of stream and never 0. The body
                // is drained before the reply is sent.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            String path = exchange.getRequestURI().getPath();
            // The log keeps the raw URI with its query, but answers match on path alone, so
            // "/token?a=1" and "/token" get the same answer.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
            String answer = answers.get(path);
            byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
            // Giving the length up front sends a fixed-length reply, not a chunked one. A path
            // with no answer gets 404 "not found".
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Answers requests to this path with this text; returns the path's full URL. */
    public String answer(String path, String text) {
        answers.put(path, text);
        return url(path);
    }

    public String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }
}
