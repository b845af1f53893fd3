/*
 * A shared sender that keeps two maps keyed by speaker IP: open sockets of speakers that answered,
 * and the output streams chosen to receive audio. setListener starts one query thread per picked
 * speaker, and only a speaker answering FREE keeps its socket. sendTo then adds that socket's
 * stream as a target, writeAudio copies each block to all targets, and finishSend, cancelSend or
 * abortSend close every socket.
 */
package com.galsaza.view.pageintercomview;

import com.galsaza.action.log.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends the recording to the picked speakers. When the listener is set, each picked speaker is
 * asked over TCP (port: system property "intercom.port"; none set means no speaker is reachable)
 * for its state, which it answers with one line, "FREE", "BUSY" or "NOMEMORY"; the answer goes to
 * the listener. The recording then streams over the open connection of each speaker given to
 * sendTo.
 */
public class IntercomSender {

    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final IntercomSender INSTANCE = new IntercomSender();

    private List<IntercomDevice> devices = new ArrayList<>();
    private int channel = 0;
    private IntercomListener listener;
    /**
     * Concurrent maps because query threads add entries while the recording path writes and
     * removes them; their iterators do not fail when close removes an entry mid-loop.
     */
    private final Map<String, Socket> connections = new ConcurrentHashMap<>();
    private final Map<String, OutputStream> targets = new ConcurrentHashMap<>();

    public static IntercomSender getInstance() {
        return INSTANCE;
    }

    public void setDevices(List<IntercomDevice> devices) {
        this.devices = devices == null ? new ArrayList<>() : devices;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setListener(IntercomListener listener) {
        this.listener = listener;
        // Iterates a copy, so a later setDevices does not disturb this loop; each query blocks on
        // the network, so each gets its own thread.
        for (final IntercomDevice d : new ArrayList<>(devices)) {
            if (d != null && d.selected) {
                new Thread(() -> queryState(d), "intercom-query").start();
            }
        }
    }

    private void queryState(IntercomDevice d) {
        int port = Integer.getInteger("intercom.port", 0);
        // Starts as BUSY, so no port, a failed connect, a timeout or an empty reply all end as
        // busy.
        String state = "BUSY";
        if (port > 0) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(d.ip, port), CONNECT_TIMEOUT_MS);
                // This timeout also bounds readLine: a speaker silent for 3000 ms raises
                // SocketTimeoutException, an IOException, and is treated as busy.
                socket.setSoTimeout(CONNECT_TIMEOUT_MS);
                OutputStream out = socket.getOutputStream();
                out.write(("STATE " + channel + "\n").getBytes("UTF-8"));
                out.flush();
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                if (line != null) {
                    // Normalised, so a reply of " free " becomes FREE.
                    state = line.trim().toUpperCase();
                }
                // Stored before the reply is judged; a reply that is not FREE removes and closes
                // it again below.
                connections.put(d.ip, socket);
            } catch (IOException e) {
                AppLogger.log("AMAZON-ALEXA", "intercom: " + d.ip + " unreachable " + e.getMessage());
                closeQuietly(socket);
            }
        }
        d.status = state;
        IntercomListener l = listener;
        if (l == null) {
            return;
        }
        // Matched as substrings, with FREE tested first; only the FREE branch keeps the connection
        // open for sendTo.
        if (state.contains("FREE")) {
            l.onFree(d);
        } else if (state.contains("NOMEMORY")) {
            close(d.ip);
            l.onNoMemory(d);
        } else {
            close(d.ip);
            l.onBusy(d);
        }
    }

    public void sendTo(IntercomDevice d) {
        Socket socket = connections.get(d.ip);
        // A speaker whose query did not end FREE has no connection, so it is skipped without
        // notice.
        if (socket == null) {
            return;
        }
        try {
            targets.put(d.ip, socket.getOutputStream());
        } catch (IOException e) {
            close(d.ip);
        }
    }

    public void writeAudio(byte[] data, int offset, int len) {
        // A failed write drops only that speaker; the others keep receiving.
        for (Map.Entry<String, OutputStream> target : targets.entrySet()) {
            try {
                target.getValue().write(data, offset, len);
            } catch (IOException e) {
                close(target.getKey());
            }
        }
    }

    /** The recording is complete: the connections are flushed and closed. */
    public void finishSend() {
        for (Map.Entry<String, OutputStream> target : targets.entrySet()) {
            try {
                target.getValue().flush();
            } catch (IOException ignored) {
            }
        }
        closeAll();
    }

    /** The recording was cancelled by the user. */
    public void cancelSend() {
        closeAll();
    }

    /** A speaker could not take the recording. */
    public void abortSend() {
        closeAll();
    }

    private void closeAll() {
        // Copies the keys because close removes entries from connections during the loop.
        for (String ip : new ArrayList<>(connections.keySet())) {
            close(ip);
        }
    }

    private void close(String ip) {
        // Removes the target first, so writeAudio stops using the stream before its socket is
        // closed.
        targets.remove(ip);
        Socket socket = connections.remove(ip);
        if (socket != null) {
            closeQuietly(socket);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
