/*
 * Receives datagrams on port 5789 through a DatagramIO5789 and waits for a STOP_EZLINK message
 * naming this phone's Wi-Fi IP. startReceiving opens the receiver and runs it on the cached pool,
 * and each datagram is then handled in a separate pool task. On a match it disables itself, closes
 * the socket, calls EZLink.stop and broadcasts STOP_EASY_LINK through EasyLinkNotifier.
 */
package com.bravevan.library.smartlinkver2.easylink.core;

import android.content.Context;

import com.galsaza.action.log.AppLog;
import com.wiimu.util.EZLink;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 *收到设备收到密码  返回的停止easylink 命令 
 * 
 */
public class StopCommandListener extends Thread{

	
	private boolean enabled = true;
	DatagramIO5789  udpReceiver;
	ExecutorService executor = Executors.newCachedThreadPool();
	Context  context;
	public StopCommandListener(Context context)
	{
		this.context = context;
	}
	
	public void startReceiving(InetAddress address) { 
		 udpReceiver = new DatagramIO5789();
		 try {
			 udpReceiver.open(address,this);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} 
        getExecutor().execute(udpReceiver);
    }
	
	
	public DatagramIO5789 getUdpReceiver()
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
	 * Synchronized, so tasks run one at a time; once enabled is false, every later message returns
	 * here unprocessed.
	 */
	private synchronized void handleMessage(String message) {
		if (!isEnabled()) {
			return;
		}		
		
		// trim also strips the NUL padding left from the 640-byte receive buffer.
		final String pstr = message.trim();
		
		AppLog.AppLogger.d("EZLINK","received----for5789---"+pstr);
			
		if (pstr.startsWith("STOP_EZLINK")) {			
			try {			 
					String ip=pstr.split(":")[1].trim();
					String cip = NetUtils.getWifiIp(context);
					AppLog.AppLogger.d("EZLINK","received-- to compare ip "+ip+","+cip);
					
					
					if(ip.equals(cip)){
						// Disabled first so that pool tasks still queued return early instead of
						// running this stop path again.
						setEnabled(false);
						stopReceiving();
						
						AppLog.AppLogger.info("EZLINK","设备收到密码，停止发密码 ， EZLink.STOP()");
						EZLink.stop();
						
						EasyLinkNotifier.getInstance().notifyStopEasyLink();						
						AppLog.AppLogger.d("EZLINK","received--"+ip+","+pstr);
					}  
 
			} catch (Exception e) {	 
			}
		}
	}
	
	
	private ExecutorService  getExecutor()
	{
		return executor;
	}
}
