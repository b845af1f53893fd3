/*
 * Listens on port 18983 through a DatagramIO18983 for a device's report of its address. Each
 * datagram is decoded in a cached-pool task and handled under this object's lock. The first one
 * EasyLinkParser accepts disables the listener, sends a stop request to the reported IP with its
 * security mode, and publishes the parsed map as DEVICE_ON_LINE.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

import android.content.Context;

import com.bravevan.library.smartlinkver2.easylink.core.EasyLinkNotifier;
import com.galsaza.action.easylink.EasylinkStopProxy;
import com.galsaza.action.log.AppLog;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 协议18983的监听端口，监听来自设备的正式设备位置信息
 * 
 * 
 */
public class ResponseListener18983 extends Thread{

	
	private boolean enabled = true;
	DatagramIO18983  udpReceiver;
	ExecutorService executor = Executors.newCachedThreadPool();
	Context  context;
	public ResponseListener18983 (Context context)
	{
		this.context = context;
	}
	
	public void startReceiving(InetAddress address) { 
		 udpReceiver = new DatagramIO18983();
		 try {
			 udpReceiver.open(address,this);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} 
        getExecutor().execute(udpReceiver);
    }
	
	
	public DatagramIO18983 getUdpReceiver()
	{
		return udpReceiver;
	}
	
	
	@Override
	public void run() {
		super.run();
		
		enable();
		 
	}
	
	
	public void stopReceiving() {

		getUdpReceiver().stop();	 
	}
	
	
	public void enable() {
		setEnabled(true);
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	
	public void onDatagram(final DatagramPacket packet) { 
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String message = new String(packet.getData());
				handleMessage(message);
			}
		});
	}
 
	/**
	 * Serialized, so only one report can pass the enabled check before setEnabled(false) blocks
	 * the rest; the socket stays open, and later datagrams are still received and then dropped
	 * here.
	 */
	private synchronized void handleMessage(String message) {
		if (!isEnabled()) {
			return;
		}		
 
		
		AppLog.AppLogger.d("EZLINK","received--"+message);
		
	 
	 
		 
		// A null map leaves the listener enabled for the next datagram.
		Map<String, Object>   map = EasyLinkParser.parse(message);	
		
		if(map!=null)
		{
			setEnabled(false);
			// Both IP and SECURITY_MODE must be present; a missing entry throws from toString
			// after the listener is already disabled.
			String ip = map.get("IP").toString();
			
			AppLog.AppLogger.info("EZLINK","获得设备IP,  通知设备 command=EasyLinkResponseStop");
			
			String security_mode =map.get("SECURITY_MODE").toString(); 
			EasylinkStopProxy.stopEasylink(ip, security_mode);
 
			EasyLinkNotifier.getInstance().notifyDeviceOnLine(map);	 
		}
		
		
	}
	
	
	private ExecutorService  getExecutor()
	{
		return executor;
	}
}
