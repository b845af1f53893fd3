// Stand-in speaker (a device stand-in for runs and tests, not a rebuild of any firmware): an
// unconfigured speaker waiting for the Wi-Fi details that the app's EasyLink sender (the EZLink
// replacement in stubs/com/wiimu/util) sends as multicast group addresses. Plain JDK (NIO).
package standin.speaker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The speaker reads the group address of the packets the sender sends to port {@link #PORT}, as
 * a speaker off the network reads them: the header group 239.118.0.(message length), then for
 * each byte i of the message the group 239.126.i.(byte). It learns one place at a time, joining
 * every group the place may take and taking the one a packet comes to. The message is
 * [ssid length] ssid [password length] password [phone IPv4] [sum of the bytes before & 0xFF].
 * With a whole message whose sum matches, the speaker joins that network and answers the phone
 * on {@link #ANSWER_PORT} (EASYLINK, LOCATION, USN and SERVER lines) until the app sends
 * EasyLinkResponseStop or ten answers have gone.
 */
class EasyLinkReceiver {

    static final int PORT = 5000;
    static final int ANSWER_PORT = 18983;
    /** 1 + 32 (SSID) + 1 + 64 (password) + 4 (IP) + 1 (sum). */
    private static final int LONGEST = 103;

    private final Speaker speaker;
    private volatile boolean running = true;
    private NetworkInterface networkInterface;

    EasyLinkReceiver(Speaker speaker) {
        this.speaker = speaker;
    }

    void start() {
        Thread thread = new Thread(this::run, "standin-easylink " + speaker.ip);
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        running = false;
    }

    private void run() {
        try {
            networkInterface = multicastInterface();
            while (running) {
                int length = place("239.118.0.", 1, LONGEST);
                byte[] message = new byte[length];
                for (int i = 0; i < length && running; i++) {
                    message[i] = (byte) place("239.126." + i + ".", 0, 255);
                }
                if (running && join(message)) {
                    return;
                }
            }
        } catch (IOException e) {
            if (running) {
                e.printStackTrace();
            }
        }
    }

    /** The interface of the speaker's own address (loopback for 127.x), where the phone's packets come. */
    private NetworkInterface multicastInterface() throws IOException {
        NetworkInterface found = NetworkInterface.getByInetAddress(InetAddress.getByName(speaker.ip));
        return found != null ? found : NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
    }

    /** Joins the groups prefix.from .. prefix.to and gives the last number of the first one a packet comes to. */
    private int place(String prefix, int from, int to) throws IOException {
        List<DatagramChannel> channels = new ArrayList<>();
        try (Selector selector = Selector.open()) {
            for (int value = from; value <= to; value++) {
                InetAddress group = InetAddress.getByName(prefix + value);
                DatagramChannel channel = DatagramChannel.open(StandardProtocolFamily.INET);
                channels.add(channel);
                channel.setOption(StandardSocketOptions.SO_REUSEADDR, true);
                channel.bind(new InetSocketAddress(group, PORT));
                channel.join(group, networkInterface);
                channel.configureBlocking(false);
                channel.register(selector, SelectionKey.OP_READ, value);
            }
            while (running) {
                if (selector.select(1000) > 0) {
                    return (Integer) selector.selectedKeys().iterator().next().attachment();
                }
            }
            return from;
        } finally {
            for (DatagramChannel channel : channels) {
                channel.close();
            }
        }
    }

    /** Joins the network the message names and answers the phone; false when the message does not add up. */
    private boolean join(byte[] message) throws IOException {
        int sum = 0;
        for (int i = 0; i < message.length - 1; i++) {
            sum += message[i] & 0xFF;
        }
        int ssidLength = message[0] & 0xFF;
        if ((sum & 0xFF) != (message[message.length - 1] & 0xFF) || ssidLength + 7 > message.length
                || ssidLength + 7 + (message[1 + ssidLength] & 0xFF) != message.length) {
            return false;
        }
        String ssid = new String(message, 1, ssidLength, StandardCharsets.UTF_8);
        InetAddress phone = InetAddress.getByAddress(Arrays.copyOfRange(message, message.length - 5, message.length - 1));
        speaker.joinNetwork(ssid);
        byte[] answer = ("HTTP/1.1 200 OK\r\n"
                + "CACHE-CONTROL: max-age=1800\r\n"
                + "EASYLINK: 1\r\n"
                + "LOCATION: " + speaker.upnp.location() + "\r\n"
                + "SERVER: " + StandInSpeakers.SERVER + "\r\n"
                + "USN: " + speaker.udn + "::" + UpnpDevice.DEVICE_TYPE + "\r\n"
                + "\r\n").getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(speaker.ip), 0))) {
            for (int i = 0; i < 10 && running && !speaker.easyLinkStopped(); i++) {
                socket.send(new DatagramPacket(answer, answer.length, phone, ANSWER_PORT));
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return true;
                }
            }
        }
        return true;
    }
}
