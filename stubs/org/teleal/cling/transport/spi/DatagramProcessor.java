// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// turns a received UDP datagram into an SSDP message.
package org.teleal.cling.transport.spi;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.teleal.cling.model.message.IncomingDatagramMessage;

public interface DatagramProcessor {

    IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram);
}
