/*
 * Turns scan broadcasts into UPnP discoveries for devices whose project is outside IpScanHelper's
 * prefix list. With both ip and uuid extras the intent goes to handleScanResult, and with only an
 * ip it goes to scanIp. Each one fetches the device's properties and calls announceDevice when
 * isPureProject() is true and the UUID is not yet in DeviceRegistry. announceDevice stores the
 * result in IpScanHelper.devicesByUuid and feeds a synthetic SSDP response to the UPnP router, so
 * normal discovery picks the device up.
 */
package com.galsaza.service.ipscan.receiver;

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

public class IPScanReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		
		if (intent.getAction() == null) {
			return;
		}
		
		if (intent.getAction().equals("IPSCAN_NOTIFY_DEVICE")) {
			String ip = intent.getStringExtra("ip");
			String uuid = intent.getStringExtra("uuid");
			String statUUID = intent.getStringExtra("statUUID");
			String mac = intent.getStringExtra("mac");
			// Any other mix of extras, including no ip, goes to scanIp, which returns at once on
			// an empty ip.
			if( !TextUtils.isEmpty(ip)&&!TextUtils.isEmpty(uuid)){
				final ScanResult2 result = new ScanResult2(ip, uuid, statUUID, mac);
				handleScanResult(result);
			}else{
				scanIp(ip);
			}
		}
	}
	
	private void handleScanResult(final ScanResult2 scanResult) {
		String ip = scanResult.getIp();
		if (TextUtils.isEmpty(ip)) {
			return;
		}
		
		// The extras' uuid only gates this path: on success, uuid, statUuid and mac are replaced
		// by the device's upnp_uuid, uuid and mac. Failures are ignored.
		DeviceCommands.fetchPropertyByHost(ip, true, new DeviceCommands.PropertyCallback() {
			@Override
			public void onSuccess(String host, DeviceProperty mdp) {
				if (!IpScanHelper.isSupportedDevice(mdp.project) && mdp.isPureProject()) {
					if (!TextUtils.isEmpty(mdp.upnp_uuid)  
							&& DeviceRegistry.getInstance().findDevice(mdp.upnp_uuid) == null) {
						scanResult.setUuid(mdp.upnp_uuid);
						scanResult.setStatUuid(mdp.uuid);
						scanResult.setMac(mdp.mac);
						announceDevice(scanResult);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
			}
		});
	}
	
	private void scanIp(final String ip){
		if(TextUtils.isEmpty(ip)){
			return;
		}
		DeviceCommands.fetchPropertyByHost(ip, true, new DeviceCommands.PropertyCallback() {
			@Override
			public void onSuccess(String host, DeviceProperty mdp) {
				if (!IpScanHelper.isSupportedDevice(mdp.project) && mdp.isPureProject()) {
					// Unlike the direct path, this one also requires upnp_uuid to contain the text
					// uuid.
					if (!TextUtils.isEmpty(mdp.upnp_uuid) && mdp.upnp_uuid.contains("uuid")
							&& DeviceRegistry.getInstance().findDevice(mdp.upnp_uuid) == null) {
						ScanResult2 sresult = new ScanResult2(ip, mdp.upnp_uuid, mdp.uuid, mdp.mac);
						announceDevice(sresult);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
			}
		});
	}

	private void announceDevice(ScanResult2 scanResult) {
		if (TextUtils.isEmpty(scanResult.getUuid())) {
			return;
		}

		// Stored before the router checks, so the entry stays even when no UPnP service is
		// running; a repeat UUID replaces the old entry.
		IpScanHelper.devicesByUuid.put(scanResult.getUuid(), scanResult);

		if (WAApplication.instance.upnpService != null) {
			UpnpService upnpService = WAApplication.instance.upnpService.get();
			if (upnpService != null) {
				Router router = upnpService.getRouter();
				if (router != null) {
					byte[] buf = buildSsdpResponse(scanResult).getBytes();

					DatagramPacket dgram_p = new DatagramPacket(buf, buf.length);
					DatagramProcessor dgram_pro = new DatagramProcessorImpl();

					try {
						AppLogger.log("IPSCAN", "makeDeviceOnline: " + scanResult.getIp() + " " + scanResult.getUuid());
						// The packet is parsed as if it were sent from the device IP and passed to
						// the router as received; any Exception or AssertionError is printed and
						// dropped.
						router.received(dgram_pro.read(InetAddress.getByName(scanResult.getIp()), dgram_p));
					} catch (Exception er2) {
						er2.printStackTrace();
					} catch (AssertionError er) {
						er.printStackTrace();
					}
				}
			}
		}
	}

	private String buildSsdpResponse(ScanResult2 scanResult) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("HTTP/1.1 200 OK\r\n");
		buffer.append("CACHE-CONTROL: max-age=1800\r\n");
		// The description URL uses the device IP and a fixed port; the MAC header is added,
		// upper-cased, only when a MAC is known.
		buffer.append("LOCATION: http://" + scanResult.getIp() + ":59152/description.xml\r\n");
		buffer.append("SERVER: Linux/2.6.21 HTTPS 1.0\r\n");
		buffer.append("ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
		if (!TextUtils.isEmpty(scanResult.getMac())) {
			buffer.append("MAC: " + scanResult.getMac().toUpperCase() + "\r\n");
		}

		buffer.append("USN: " + scanResult.getUuid() + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
        // The blank line ends the header block.
        buffer.append("\r\n");

        return buffer.toString();
	}
}
