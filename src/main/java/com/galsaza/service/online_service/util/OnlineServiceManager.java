/*
 * Converts a resolved Bonjour ServiceInfo into an OnlineResolvedServiceInfoItem and announces it
 * to the UPnP stack as a synthetic SSDP response. The response is built from the service's ip,
 * port and name and then injected into the router on a new thread. getInstance creates the single
 * manager lazily. The lock guards item creation and the thread start; it does not cover the work
 * done inside the thread.
 */
package com.galsaza.service.online_service.util;

import com.zentalia.bonjour.model.ServiceInfo;
import com.galsaza.app.WAApplication;
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.UpnpService;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class OnlineServiceManager {
	private static OnlineServiceManager instance = null;

	private ReentrantLock lock = new ReentrantLock();

	private OnlineServiceManager() {

	}

	public static OnlineServiceManager getInstance() {
		if (instance == null)
			instance = new OnlineServiceManager();
		return instance;
	}

	public OnlineResolvedServiceInfoItem toServiceItem(ServiceInfo item) {
		if (item == null)
			return null;
		// Returns null instead of an item when the ip or name holds CR or LF, because both are
		// later written into CRLF-terminated header lines.
		if (hasLineBreak(item.getIp()) || hasLineBreak(item.getServiceName()))
			return null;
		OnlineResolvedServiceInfoItem itemexist = null;
		lock.lock();
		itemexist = new OnlineResolvedServiceInfoItem();
		itemexist.nsdTxtRecordItem.apc_ip = item.getIp();
		// The port is stored as text for the LOCATION header. Example: port 8080 becomes "8080".
		itemexist.nsdTxtRecordItem.bind_port = String.valueOf(item.getPort());
		itemexist.ServiceName = item.getServiceName();
		lock.unlock();
		return itemexist;
	}

	private static boolean hasLineBreak(String value) {
		return value != null && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0);
	}

	private String buildSsdpResponse(OnlineResolvedServiceInfoItem item) {
		StringBuffer mBuffer = new StringBuffer();
		mBuffer.append("HTTP/1.1 200 OK\r\n");
		mBuffer.append("CACHE-CONTROL: max-age=1800\r\n");
		mBuffer.append("LOCATION: http://" + item.nsdTxtRecordItem.apc_ip + ":" + item.nsdTxtRecordItem.bind_port + "/description.xml\r\n");
		mBuffer.append("SERVER: Linux/2.6.21 HTTPS 1.0\r\n");
		mBuffer.append("ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
		// The Bonjour service name is used as the USN uuid. removeResolved removes devices by that
		// same name.
		mBuffer.append("USN: " + item.ServiceName + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
		mBuffer.append("\r\n");

		return mBuffer.toString();
	}

	public void sendSsdpResponse(final OnlineResolvedServiceInfoItem item) {
		// The lock is released as soon as the thread is started, so several sends can still run at
		// the same time.
		lock.lock();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (WAApplication.instance.upnpService == null)
					return;

				UpnpService upnpService = WAApplication.instance.upnpService.get();
				if (null == upnpService)
					return;
				Router upnpProtocolFactory = upnpService.getRouter();
				if (upnpProtocolFactory == null)
					return;
				String responseString = buildSsdpResponse(item);
				byte[] responseBytes = responseString.getBytes();
				DatagramPacket packet = new DatagramPacket(responseBytes, responseBytes.length);
				DatagramProcessor p = new DatagramProcessorImpl();
				try {
					// The text is parsed as if it came from the service's address and passed to
					// the router's received(). Any exception or AssertionError is only printed.
					upnpProtocolFactory.received(p.read(InetAddress.getByName(item.nsdTxtRecordItem.apc_ip), packet));
				} catch (Exception ex) {
					ex.printStackTrace();
				} catch (AssertionError e) {
					e.printStackTrace();
				}
			}
		}).start();

		lock.unlock();
	}
}
