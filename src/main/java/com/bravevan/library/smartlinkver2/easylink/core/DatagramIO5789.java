/*
 * Owns a UDP socket bound to port 5789 on all interfaces and runs a blocking receive loop that
 * hands every datagram to a StopCommandListener. open must run before run or send, since both use
 * the socket it creates. stop clears running and closes the socket, which makes the pending
 * receive throw and ends the loop. The running flag and the socket are shared between the
 * receiving thread and callers of stop and send.
 */
package com.bravevan.library.smartlinkver2.easylink.core;

import com.galsaza.action.log.AppLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

/**
 * Processing of all inbound and outbound datagrams.
 */
public class DatagramIO5789 implements Runnable {

	private int port = 5789;
	private StopCommandListener listener;

	protected InetSocketAddress bindAddress;
	protected MulticastSocket socket;

	boolean running = true;

	public synchronized void open(InetAddress address, StopCommandListener listener) {
		
		this.listener = listener;
		running = true;
		try {
			AppLog.AppLogger.d("EZLINK","Creating bound socket (for datagram input/output) on: " + address);
			AppLog.AppLogger.verbose("UPNP-SEARCH","DatagramIOImpl5789 init");
			// The address argument is only logged; the socket always binds the wildcard address on
			// the fixed port.
			bindAddress = new InetSocketAddress(InetAddress.getByName("0.0.0.0"), port);
			// Created unbound so that reuse-address can be set before bind, where it takes effect.
			socket = new MulticastSocket(null);
			socket.setLoopbackMode(false);
			socket.setTimeToLive(4);
			socket.setReceiveBufferSize(32768);
			socket.setReuseAddress(true);

			socket.bind(bindAddress);
			AppLog.AppLogger.d("EZLINK",port+"---open success");
		} catch (Exception ex) {		
			throw new IllegalArgumentException("Could not initialize " + getClass().getSimpleName() + ": " + ex);
		}
	}

	public synchronized void stop() {
		running = false;
		AppLog.AppLogger.d("EZLINK",port+" stop  it entry------"	);
		
		if (socket != null && !socket.isClosed()) {
			socket.close(); // Interruption point, see below
			AppLog.AppLogger.d("EZLINK",port+" stop  it entry------ok"	);
		}			
	}

	StopCommandListener   getListener() {
		return this.listener;
	}

	@Override
	public void run() {
		AppLog.AppLogger.d("EZLINK","Entering blocking receiving loop, listening for UDP datagrams on: " + socket.getLocalAddress());
		while (running) {	
			try {
				// A fresh buffer on each pass is needed because the listener reads
				// packet.getData() later on another thread; reusing one array would let the next
				// receive overwrite it.
				byte[] buf = new byte[640];
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				// Blocking
				socket.receive(packet);
				String cmd = new String(packet.getData());
				AppLog.AppLogger.d("EZLINK","UDP datagram received from: " + packet.getAddress().getHostAddress() + ":" + packet.getPort() + " on: " + bindAddress);
				getListener().onDatagram(packet);
			} catch (SocketException ex) {
				// If thrown, this also ends this loop
				AppLog.AppLogger.d("EZLINK","DatagramIOImpl5789 Socket closed: " + ex.getMessage());
				break;
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}

		// Reached after a SocketException or once running is false; closes the socket if stop has
		// not already done so.
		try {
			if (!socket.isClosed()) {
				AppLog.AppLogger.d("EZLINK","Closing unicast socket");
				socket.close(); 
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public synchronized void send(DatagramPacket datagram) {
		try {
			socket.send(datagram);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
