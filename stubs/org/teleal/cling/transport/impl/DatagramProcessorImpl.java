// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// parses the HTTP-over-UDP text of an SSDP datagram.
package org.teleal.cling.transport.impl;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class DatagramProcessorImpl implements DatagramProcessor {

    /** The address the datagram came in on is not needed: LOCATION names the device. */
    @Override
    public IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram) {
        String text = new String(datagram.getData(), datagram.getOffset(), datagram.getLength(), StandardCharsets.UTF_8);
        String[] lines = text.split("\r?\n");
        if (lines.length == 0 || lines[0].trim().isEmpty()) {
            throw new IllegalArgumentException("Empty SSDP datagram");
        }
        IncomingDatagramMessage message = new IncomingDatagramMessage(lines[0].trim());
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                message.putHeader(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
        }
        return message;
    }
}
