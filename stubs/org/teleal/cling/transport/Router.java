// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the SSDP transport: sends M-SEARCH, receives search answers and NOTIFY advertisements (also
// ones handed in by the app through received()), and passes them to the registry.
//
// Settings (Java system properties): upnp.ssdp.address (default 239.255.255.250) and
// upnp.ssdp.port (default 1900) are where M-SEARCH goes and, when the address is a multicast
// group, where NOTIFY is listened for. A unicast address (e.g. 127.0.0.1) also works as the
// search target.
package org.teleal.cling.transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;

public class Router {

    public static final String ADDRESS_PROPERTY = "upnp.ssdp.address";
    public static final String PORT_PROPERTY = "upnp.ssdp.port";

    private final UpnpService upnpService;
    private final InetSocketAddress ssdpTarget;
    private final DatagramProcessorImpl datagramProcessor = new DatagramProcessorImpl();
    private DatagramSocket unicastSocket;
    private MulticastSocket multicastSocket;
    private volatile boolean running;

    public Router(UpnpService upnpService) {
        this.upnpService = upnpService;
        this.ssdpTarget = new InetSocketAddress(System.getProperty(ADDRESS_PROPERTY, "239.255.255.250"),
                Integer.getInteger(PORT_PROPERTY, 1900));
    }

    public void start() throws IOException {
        running = true;
        unicastSocket = new DatagramSocket();
        startReceiver(unicastSocket, "ssdp-unicast");
        if (ssdpTarget.getAddress().isMulticastAddress()) {
            try {
                multicastSocket = new MulticastSocket(ssdpTarget.getPort());
                multicastSocket.joinGroup(ssdpTarget.getAddress());
                startReceiver(multicastSocket, "ssdp-multicast");
            } catch (IOException e) {
                // No NOTIFY listening then; search answers still arrive on the unicast socket.
                multicastSocket = null;
            }
        }
    }

    public void shutdown() {
        running = false;
        if (unicastSocket != null) {
            unicastSocket.close();
        }
        if (multicastSocket != null) {
            multicastSocket.close();
        }
    }

    private void startReceiver(final DatagramSocket socket, String name) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                while (running && !socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        received(datagramProcessor.read(socket.getLocalAddress(), packet));
                    } catch (IOException e) {
                        if (!running) {
                            return;
                        }
                    } catch (RuntimeException e) {
                        // a malformed datagram is dropped
                    }
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Sends an M-SEARCH with the given search target (ST). */
    public void search(String searchTarget, int mxSeconds) {
        String message = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + ssdpTarget.getAddress().getHostAddress() + ":" + ssdpTarget.getPort() + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: " + mxSeconds + "\r\n"
                + "ST: " + searchTarget + "\r\n\r\n";
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        try {
            if (unicastSocket != null) {
                unicastSocket.send(new DatagramPacket(bytes, bytes.length, ssdpTarget));
            }
        } catch (IOException e) {
            // no route now; the next search tries again
        }
    }

    /** An SSDP message from the network or handed in by the app (search answer or NOTIFY). */
    public void received(IncomingDatagramMessage message) {
        if (message == null) {
            return;
        }
        String usn = message.getHeader("USN");
        if (usn == null || !usn.startsWith("uuid:")) {
            return;
        }
        int separator = usn.indexOf("::");
        UDN udn = new UDN(separator > 0 ? usn.substring(0, separator) : usn);
        if (message.isNotify()) {
            String nts = String.valueOf(message.getHeader("NTS")).toLowerCase(Locale.ROOT);
            if (nts.contains("ssdp:byebye")) {
                upnpService.getRegistry().removeDevice(udn);
                return;
            }
            if (!nts.contains("ssdp:alive")) {
                return;
            }
        } else if (!message.isSearchResponse()) {
            return;
        }
        String location = message.getHeader("LOCATION");
        if (location == null) {
            return;
        }
        URL descriptorUrl;
        try {
            descriptorUrl = new URL(location);
        } catch (IOException e) {
            return;
        }
        upnpService.getRegistry().advertised(new RemoteDeviceIdentity(udn, parseMaxAge(message.getHeader("CACHE-CONTROL")),
                descriptorUrl));
    }

    private static int parseMaxAge(String cacheControl) {
        if (cacheControl != null) {
            int index = cacheControl.toLowerCase(Locale.ROOT).indexOf("max-age");
            if (index >= 0) {
                String value = cacheControl.substring(index + 7).replace("=", " ").trim();
                int end = 0;
                while (end < value.length() && Character.isDigit(value.charAt(end))) {
                    end++;
                }
                if (end > 0) {
                    return Integer.parseInt(value.substring(0, end));
                }
            }
        }
        return 1800;
    }
}
