// Stand-in speaker (a device stand-in for runs and tests, not a rebuild of any firmware): SSDP
// for the stand-in speakers - answers M-SEARCH and sends NOTIFY ssdp:alive / ssdp:byebye.
package standin.speaker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.StandardSocketOptions;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SSDP on one address and port: a multicast group (joined on every interface that takes it) or
 * a unicast address such as 127.0.0.1. Each M-SEARCH is answered for every speaker on the LAN (a
 * slave is not) with the search targets it matches; NOTIFY ssdp:alive goes to the group every
 * 30 s, or on a unicast address to the control points that searched there.
 */
public class SsdpResponder {

    static final String WIIMU_TARGET = "ssdp:wiimudevice";
    private static final int MAX_AGE = 1800;
    private static final long ALIVE_INTERVAL_MS = 30000;

    private final List<Speaker> speakers;
    private final InetSocketAddress address;
    private final DatagramSocket socket;
    private final Random random = new Random();
    /** The control points that searched here: on a unicast address, they are told the NOTIFYs. */
    private final Set<SocketAddress> searchers = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;
    private Thread receiver;
    private Thread announcer;

    SsdpResponder(List<Speaker> speakers, InetSocketAddress address) throws IOException {
        this.speakers = speakers;
        this.address = address;
        InetAddress group = address.getAddress();
        if (group.isMulticastAddress()) {
            MulticastSocket multicast = new MulticastSocket(null);
            multicast.setReuseAddress(true);
            multicast.bind(new InetSocketAddress(address.getPort()));
            multicast.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, true);
            int joined = 0;
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                try {
                    if (ni.isUp() && (ni.supportsMulticast() || ni.isLoopback())) {
                        multicast.joinGroup(address, ni);
                        joined++;
                    }
                } catch (IOException e) {
                    // this interface takes no multicast
                }
            }
            if (joined == 0) {
                multicast.close();
                throw new SocketException("no interface joined " + address);
            }
            socket = multicast;
        } else {
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(address);
        }
    }

    void start() {
        receiver = new Thread(this::receive, "ssdp-receive");
        receiver.setDaemon(true);
        receiver.start();
        announcer = new Thread(this::announce, "ssdp-alive");
        announcer.setDaemon(true);
        announcer.start();
    }

    /** Sends one speaker's NOTIFYs of this kind (ssdp:byebye when it leaves, ssdp:alive when it is back). */
    void announce(Speaker s, String nts) {
        for (String nt : targets(s)) {
            sendNotify(notify(s, nt, nts));
        }
    }

    /** Sends ssdp:byebye and closes the socket. */
    void stop() {
        running = false;
        announcer.interrupt();
        for (Speaker s : speakers) {
            announce(s, "ssdp:byebye");
        }
        socket.close();
    }

    /** The notification types of a speaker: root device, UDN, device type, service types. */
    static List<String> targets(Speaker s) {
        List<String> targets = new ArrayList<>();
        targets.add("upnp:rootdevice");
        targets.add(s.udn);
        targets.add(UpnpDevice.DEVICE_TYPE);
        for (String[] service : UpnpDevice.SERVICES) {
            targets.add(service[1]);
        }
        return targets;
    }

    private void receive() {
        byte[] buffer = new byte[4096];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
                continue;
            }
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            if (!text.regionMatches(true, 0, "M-SEARCH * HTTP/1.1", 0, 19)) {
                continue;
            }
            String st = header(text, "ST");
            String man = header(text, "MAN");
            if (st == null || man == null || !man.replace("\"", "").equals("ssdp:discover")) {
                continue;
            }
            SocketAddress sender = packet.getSocketAddress();
            searchers.add(sender);
            for (Speaker s : speakers) {
                if (s.unconfigured || s.rebooting || s.grouped) {
                    continue;
                }
                for (String target : matches(s, st.trim())) {
                    send(response(s, target), sender);
                }
            }
        }
    }

    private static List<String> matches(Speaker s, String st) {
        List<String> all = targets(s);
        if (st.equals("ssdp:all")) {
            return all;
        }
        if (st.equals(WIIMU_TARGET) || all.contains(st)) {
            return Collections.singletonList(st);
        }
        return Collections.emptyList();
    }

    private void announce() {
        while (running) {
            for (Speaker s : speakers) {
                if (!s.unconfigured && !s.rebooting && !s.grouped) {
                    announce(s, "ssdp:alive");
                }
            }
            try {
                Thread.sleep(ALIVE_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static String usn(Speaker s, String target) {
        return target.equals(s.udn) ? s.udn : s.udn + "::" + target;
    }

    private String response(Speaker s, String st) {
        return "HTTP/1.1 200 OK\r\n"
                + "CACHE-CONTROL: max-age=" + MAX_AGE + "\r\n"
                + "DATE: " + java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC)) + "\r\n"
                + "EXT:\r\n"
                + "LOCATION: " + s.upnp.location() + "\r\n"
                + "SERVER: " + StandInSpeakers.SERVER + "\r\n"
                + "ST: " + st + "\r\n"
                + "USN: " + usn(s, st) + "\r\n"
                + "MAC: " + s.mac + "\r\n"
                + "Content-Length: 0\r\n\r\n";
    }

    private String notify(Speaker s, String nt, String nts) {
        String host = address.getAddress().getHostAddress() + ":" + address.getPort();
        return "NOTIFY * HTTP/1.1\r\n"
                + "HOST: " + host + "\r\n"
                + (nts.equals("ssdp:alive") ? "CACHE-CONTROL: max-age=" + MAX_AGE + "\r\n"
                + "LOCATION: " + s.upnp.location() + "\r\n"
                + "SERVER: " + StandInSpeakers.SERVER + "\r\n" : "")
                + "NT: " + nt + "\r\n"
                + "NTS: " + nts + "\r\n"
                + "USN: " + usn(s, nt) + "\r\n"
                + "MAC: " + s.mac + "\r\n"
                + "Content-Length: 0\r\n\r\n";
    }

    /** A NOTIFY goes to the multicast group, or on a unicast address to each control point that searched. */
    private void sendNotify(String message) {
        if (address.getAddress().isMulticastAddress()) {
            send(message, address);
        } else {
            for (SocketAddress searcher : searchers) {
                send(message, searcher);
            }
        }
    }

    private void send(String message, SocketAddress to) {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, to));
        } catch (IOException e) {
            if (running) {
                System.err.println("ssdp: cannot send to " + to + ": " + e.getMessage());
            }
        }
    }

    static String header(String message, String name) {
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().toUpperCase(Locale.ROOT).equals(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
