// Replacement of the EasyLink sender of the speaker maker's setup library (native, not served):
// sends the Wi-Fi SSID, password and the phone's IP as UDP multicast packets, from the phone's Wi-Fi
// interface (the one that holds its IP), that a speaker not yet on the network can read from the
// group addresses alone, until stop() is called.
package com.wiimu.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

public class EZLink {
    /** UDP port the packets go to; a speaker reads only the group address of each one. */
    static final int PORT = 5000;
    /** Pause between two packets, in milliseconds. */
    static final int PACKET_GAP_MS = 10;

    /** The thread of the current run; a run ends when it is no longer this one. */
    private static volatile Thread sender;

    /**
     * Starts sending in a background thread, replacing an earlier run. The message is
     * [ssid length] ssid [password length] password [phone IPv4, 4 bytes] [sum of all bytes & 0xFF];
     * each round sends a header to 239.118.0.(message length), then byte i of the message to
     * 239.126.i.(byte).
     */
    public static synchronized void start(String ssid, String password, String phoneIp) throws IOException {
        stop();
        final byte[] message = buildMessage(ssid, password, phoneIp);
        final MulticastSocket socket = new MulticastSocket();
        socket.setTimeToLive(4);
        InetAddress phone = InetAddress.getByName(phoneIp);
        NetworkInterface wifi = NetworkInterface.getByInetAddress(phone.isLoopbackAddress() ? InetAddress.getLoopbackAddress() : phone);
        if (wifi != null) {
            socket.setNetworkInterface(wifi);
        }
        sender = new Thread("EZLink") {
            @Override
            public void run() {
                try {
                    byte[] padding = new byte[8];
                    while (sender == this) {
                        send(socket, padding, "239.118.0." + message.length);
                        for (int i = 0; i < message.length && sender == this; i++) {
                            send(socket, padding, "239.126." + i + "." + (message[i] & 0xFF));
                        }
                    }
                } catch (InterruptedException e) {
                    // stopped
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    socket.close();
                }
            }
        };
        sender.start();
    }

    /**
     * Stops sending; does nothing when nothing is being sent.
     */
    public static synchronized void stop() {
        Thread running = sender;
        sender = null;
        if (running != null) {
            running.interrupt();
        }
    }

    private static void send(MulticastSocket socket, byte[] data, String group)
            throws IOException, InterruptedException {
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(group), PORT));
        Thread.sleep(PACKET_GAP_MS);
    }

    static byte[] buildMessage(String ssid, String password, String phoneIp) throws IOException {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
        if (ssidBytes.length > 32 || passwordBytes.length > 64) {
            throw new IllegalArgumentException("SSID over 32 or password over 64 bytes");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ssidBytes.length);
        out.write(ssidBytes);
        out.write(passwordBytes.length);
        out.write(passwordBytes);
        out.write(InetAddress.getByName(phoneIp).getAddress());
        int sum = 0;
        for (byte b : out.toByteArray()) {
            sum += b & 0xFF;
        }
        out.write(sum & 0xFF);
        return out.toByteArray();
    }
}
