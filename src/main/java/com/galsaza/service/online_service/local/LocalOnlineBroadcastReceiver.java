/*
 * Receives the local notify broadcast carrying a device's ip, uuid, statUUID and mac, and turns it
 * into a synthetic SSDP response that is fed into the UPnP stack as if the device had answered a
 * search. If any of the four extras is missing, it announces at once with ip and uuid. If all four
 * are present, it first fetches the device's properties and announces only a device that passes
 * the checks there, using the uuids and mac the device reports. Each announcement runs on its own
 * thread.
 */
package com.galsaza.service.online_service.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.service.ipscan.model.ScanResult2;
import com.galsaza.service.ipscan.util.IpScanHelper;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.teleal.cling.UpnpService;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class LocalOnlineBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLogger.log("MUZO-UI", "LocalOnlineBroadcastReceiver receive++");
		
		if (null == intent || null == intent.getAction())
			return;
		
		String act = intent.getAction();
		
		if (act.equals("LOCAL_ONLINE_NOTIFY_DEVICE")) {
			String ip = "";
			// A missing extra leaves the empty string, which routes the intent to the direct
			// announce branch below.
			if (intent.hasExtra("ip"))
				ip = intent.getStringExtra("ip");
			
			String uuid = "";
			if (intent.hasExtra("uuid"))
				uuid = intent.getStringExtra("uuid");
			
			String statUuid = "";
			if (intent.hasExtra("statUUID"))
				statUuid = intent.getStringExtra("statUUID");
			
			String mac = "";
			if (intent.hasExtra("mac"))
				mac = intent.getStringExtra("mac");
			
			ScanResult2 result = null;
			// Example: ip and uuid set but mac missing gives a result without statUuid or mac,
			// announced directly. sendUpnpResponse still drops it if uuid is empty.
			if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(uuid) || TextUtils.isEmpty(statUuid) || TextUtils.isEmpty(mac)) {
				result = new ScanResult2(ip, uuid, "");
				sendUpnpResponse(result);
			} else {
				result = new ScanResult2(ip, uuid, statUuid, mac);
				probeDevice(result);
			}
		}
	}
	
	/**
	 * 探测设备，以辨别是否为我们需要的设备
	 * 
	 * @param scanResult
	 */
	private void probeDevice(final ScanResult2 scanResult) {
		if (!TextUtils.isEmpty(scanResult.getIp())) {
			// Property fetch failures are ignored, so an unreachable host is never announced.
			DeviceCommands.fetchPropertyByHost(scanResult.getIp(), true, new DeviceCommands.PropertyCallback() {
				@Override
				public void onSuccess(String jsonResult, DeviceProperty deviceProperty) {
					// A device is announced only if its project is not one IpScanHelper supports,
					// it is a pure project, and it reports a UPnP uuid.
					if (!IpScanHelper.isSupportedDevice(deviceProperty.project) && (deviceProperty.isPureProject()) && !TextUtils.isEmpty(deviceProperty.upnp_uuid)) {
						// A device the registry already knows by that uuid is skipped, so no
						// duplicate response is injected.
						if (null == DeviceRegistry.getInstance().findDevice(deviceProperty.upnp_uuid)) {
							// The broadcast values are replaced by what the device itself reports,
							// so the USN and MAC come from the device.
							scanResult.setUuid(deviceProperty.upnp_uuid);
							scanResult.setStatUuid(deviceProperty.uuid);
							scanResult.setMac(deviceProperty.mac);
							sendUpnpResponse(scanResult);
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					
				}
			});
		}
	}
	
	private static boolean hasLineBreak(String value) {
		return value != null && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0);
	}

	private void sendUpnpResponse(final ScanResult2 scanResult) {
		// These values are spliced into header lines ending in CRLF, so an embedded CR or LF would
		// end a header early and add extra lines to the response.
		if (hasLineBreak(scanResult.getIp()) || hasLineBreak(scanResult.getUuid()) || hasLineBreak(scanResult.getMac()))
			return;
		if (!TextUtils.isEmpty(scanResult.getUuid()) && WAApplication.instance.upnpService != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The reference is checked outside the thread, but the service it holds can
					// still be null when the thread runs.
					UpnpService upnpService = WAApplication.instance.upnpService.get();
					if (null == upnpService)
						return;
					Router upnpProtocolFactory = upnpService.getRouter();
					if (upnpProtocolFactory == null)
						return;
					String responseString = buildSsdpResponse(scanResult);
					byte[] responseBytes = responseString.getBytes();
					DatagramPacket packet = new DatagramPacket(responseBytes, responseBytes.length);
					DatagramProcessor p = new DatagramProcessorImpl();
					try {
						AppLogger.log("UPNP-SEARCH", "makeDeviceOnline: " + scanResult.getIp() + " " + scanResult.getUuid());
						// The text is parsed as a datagram from the device's address and handed to
						// the router's received(), so the UPnP stack processes it like a real
						// search reply. getByName may resolve a hostname, which is one reason this
						// runs off the caller's thread. Failures are only printed.
						upnpProtocolFactory.received(p.read(InetAddress.getByName(scanResult.getIp()), packet));
					} catch (Exception ex) {
						ex.printStackTrace();
					} catch (AssertionError e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
	}
	
	private String buildSsdpResponse(ScanResult2 scanResult) {
		StringBuffer mBuffer = new StringBuffer();
		mBuffer.append("HTTP/1.1 200 OK\r\n");
		mBuffer.append("CACHE-CONTROL: max-age=1800\r\n");
		mBuffer.append("LOCATION: http://" + scanResult.getIp() + ":59152/description.xml\r\n");
		mBuffer.append("SERVER: Linux/2.6.21 HTTPS 1.0\r\n");
		mBuffer.append("ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
		// The MAC header is written only when a mac is known, and it is upper-cased.
		if (!TextUtils.isEmpty(scanResult.getMac()))
			mBuffer.append("MAC: " + scanResult.getMac().toUpperCase() + "\r\n");
		mBuffer.append("USN: " + scanResult.getUuid() + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
		// The empty line ends the header block that the datagram parser expects.
		mBuffer.append("\r\n");
		
		return mBuffer.toString();
	}
}
