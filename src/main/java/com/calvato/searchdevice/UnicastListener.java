/*
 * Opens a socket on a local address with a system-chosen port and forwards every datagram it
 * receives to the SearchHandler's EasyLink parser. openSocket must run before the listener is
 * executed, because run skips everything when no socket exists. The receive loop has no timeout,
 * so it ends only on a SocketException or when another error is rethrown.
 */
package com.calvato.searchdevice;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.SocketException;

public class UnicastListener implements Runnable {

    protected InetSocketAddress localAddress;
    protected MulticastSocket socket;
    private SearchWorker worker;
    boolean running = true;

    public synchronized void openSocket(InetAddress localAddress, SearchWorker worker) {
        this.worker = worker;
        running = true;
        try {
            if (socket == null) {
                SearchLog.debug("Creating bound socket (for datagram input/output) on: " + localAddress);
                // Port 0 lets the system pick a free port; a null address binds to every local
                // interface.
                this.localAddress = new InetSocketAddress(localAddress, 0);
                // Created unbound so that the options below, above all address reuse, take effect
                // before bind.
                socket = new MulticastSocket((SocketAddress) null);
                socket.setLoopbackMode(false);
                socket.setTimeToLive(4);
                socket.setReceiveBufferSize(32768);
                socket.setReuseAddress(true);
                socket.bind(this.localAddress);
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("Could not initialize " + getClass().getSimpleName() + ": " + ex);
        }
    }

    SearchWorker getWorker() {
        return worker;
    }

    @Override
    public void run() {
        if (socket != null) {
            SearchLog.info("Entering blocking receiving loop, listening for UDP datagrams on: " + socket.getLocalAddress());

            while (running) {
                try {
                    byte[] buf = new byte[640];
                    DatagramPacket datagramPoacket = new DatagramPacket(buf, buf.length);
                    socket.receive(datagramPoacket);
                    getWorker().getHandler().handleResponse(datagramPoacket);
                } catch (SocketException ex) {
                    SearchLog.info("Socket closed");
                    break;
                } catch (Exception ex) {
                    // Any other failure is rethrown, which ends this executor task and skips the
                    // socket close below.
                    throw new RuntimeException(ex);
                }
            }
            try {
                if (socket != null) {
                    SearchLog.info("Closing unicast socket");
                    socket.close();
                    socket = null;
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Does nothing once the loop has closed and cleared the socket.
     */
    public synchronized void send(DatagramPacket datagramPacket) {
        try {
            if (socket != null) {
                socket.send(datagramPacket);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
