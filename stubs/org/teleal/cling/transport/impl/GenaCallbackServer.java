// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the HTTP server that receives GENA NOTIFY event messages on the callback URLs of subscriptions.
package org.teleal.cling.transport.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class GenaCallbackServer {

    /** Receives the body of one NOTIFY for a subscription id. */
    public interface EventListener {
        void onNotify(String sid, long sequence, byte[] body);
    }

    private final ServerSocket serverSocket;
    private final Map<String, EventListener> listeners = new ConcurrentHashMap<String, EventListener>();
    private final ExecutorService executor;
    private volatile boolean running = true;

    public GenaCallbackServer(ExecutorService executor) throws IOException {
        this.executor = executor;
        this.serverSocket = new ServerSocket(Integer.getInteger("upnp.gena.port", 0));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "gena-callback-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void register(String sid, EventListener listener) {
        listeners.put(sid, listener);
    }

    public void unregister(String sid) {
        listeners.remove(sid);
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                });
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void handle(Socket socket) {
        try {
            socket.setSoTimeout(StreamClient.READ_TIMEOUT_MILLIS);
            InputStream in = socket.getInputStream();
            String requestLine = StreamClient.readLine(in);
            Map<String, String> headers = new LinkedHashMap<String, String>();
            StreamClient.readHeaders(in, headers);
            byte[] body = StreamClient.readBody(in, headers, false);
            String sid = headers.get("SID");
            EventListener listener = sid == null ? null : listeners.get(sid);
            String status;
            if (requestLine == null || !requestLine.startsWith("NOTIFY ")) {
                status = "405 Method Not Allowed";
            } else if (listener == null) {
                status = "412 Precondition Failed";
            } else {
                status = "200 OK";
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nCONTENT-LENGTH: 0\r\nCONNECTION: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            if (listener != null && requestLine.startsWith("NOTIFY ")) {
                long sequence = -1;
                try {
                    sequence = Long.parseLong(String.valueOf(headers.get("SEQ")).trim());
                } catch (NumberFormatException e) {
                    sequence = -1;
                }
                listener.onNotify(sid, sequence, body);
            }
        } catch (IOException e) {
            // a broken event message is dropped
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }
}
