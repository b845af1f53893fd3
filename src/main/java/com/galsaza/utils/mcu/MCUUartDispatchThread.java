package com.galsaza.utils.mcu;

import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.service.DeviceRegistry;
import com.zentalia.uart.util.ByteUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Worker Thread for command dispatching.
 */
public class MCUUartDispatchThread extends Thread {
	private final String usbOnCommand = "AXX+USB+001";
	private final String usbOffCommand = "AXX+USB+000";
	private final String mmcOnCommand = "AXX+MMC+001";
	private final String mmcOffCommand = "AXX+MMC+000";

	/**
	 * Static, so it is shared by every instance; nothing in this class locks on it.
	 */
	private static Object lock = new Object();
	private Object queueLock = new Object();
	private LinkedList<String> commandQueue = new LinkedList<String>();
	/**
	 * Number of queued commands not yet written; decremented in pollCommand, and write handling is
	 * skipped while it is zero or less.
	 */
	private int pendingWriteCount = 0;
	private Selector selector;
	private SocketChannel socketChannel;
	/** Received bytes kept across reads until a whole frame is present. */
	private final ByteBuffer readBuf = ByteBuffer.allocate(2048);

	private boolean running = true;
	private boolean ready = false;
	private final int maxReconnects = 20;
	private int reconnectCount = 0;
	
	private String deviceId;
	private String host;
	private int port;

	public MCUUartDispatchThread(String deviceId, String host, int port) {
		super();
		this.running = true;
		this.deviceId = deviceId;
		this.host = host;
		this.port = port;
	}

	/**
	 * Notify to stop reading and processing the commands from the specified session.
	 */
	public void shutdown() {
		this.running = false;
		
		try {
			if ( selector != null ) {
				selector.close();
				selector = null;
			}

			if ( socketChannel != null ) {
				socketChannel.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After more than maxReconnects consecutive attempts, shutdown clears selector and running, so the check
	 * below stops retrying. Each failed attempt sleeps 2000 ms and recurses, so attempts are
	 * bounded by that counter.
	 */
	private void reconnect(String arg) {
		reconnectCount++;
		
		if ( reconnectCount > maxReconnects ) {
			shutdown();
		}
		
		if ( selector == null || !running ) {
			return;
		}
		
		try {
			// The old selector is closed before a new one is opened; any keys registered on it are
			// cancelled with it.
			if ( selector.isOpen() )
				selector.close();
			
			selector = Selector.open();
			readBuf.clear();
			
			socketChannel = SocketChannel.open();
			InetAddress addr = InetAddress.getByName(host); 
			InetSocketAddress remoteAddr = new InetSocketAddress(addr, port); 
			
			// Connect in blocking mode so connect returns only once connected or failed; switching
			// to non-blocking happens only on success.
			socketChannel.configureBlocking(true);
			socketChannel.socket().setSoTimeout(20000);
			
			if ( socketChannel.connect(remoteAddr) ) {
				socketChannel.configureBlocking(false);
				socketChannel.socket().setReuseAddress(true);
			}
			
			// Registers for writes too so queued commands are flushed; dispatchKey drops OP_WRITE
			// once the queue is empty and sendCommand adds it back.
			socketChannel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			reconnectCount = 0;
		} catch (AssertionError e) {
			try {
				sleep(2000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			// retry after a pause
			reconnect("from:reinitCommandReader");
		} catch (Exception e) {
			e.printStackTrace();
			
			try {
				sleep(2000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			
			// retry after a pause
			reconnect("from:reinitCommandReader");
		}

	}

	/**
	 * reconnect returns at once when selector is null, so it must be opened first.
	 */
	private void openSelector() throws IOException {
		selector = Selector.open();

		reconnect("from:initCommandReader");
	}
	
	public void onStart() {
		
	}

	/**
	 * Main thread loop. 
	 * 
	 * Selects on the channel and dispatches the commands accordingly.
	 */
	public void run() {
		super.run();
		final int TIMEOUT = 1000;

		try {
			openSelector();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		onStart();

		// The one-second select timeout lets the loop notice running turning false.
		while (running) {
			try {
				// select with a timeout for checking this.running
				if ( selector.isOpen() ) {
					int selectedkeys = selector.select(TIMEOUT);
	
					if ( selectedkeys == 0 ) {
						continue;
					}
				} else {
					// A closed selector means shutdown or a failed reconnect; the manager drops
					// this thread if it holds it, and the thread shuts itself down, ending the loop.
					MCUDispatchManager.stopThread(this.deviceId, this.host, this.port);
					shutdown();
					continue;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				Iterator<SelectionKey> it = selector.selectedKeys().iterator();

				while (it.hasNext()) {
					SelectionKey selKey = it.next();
					// Selected keys stay in the set until removed, so without this the same key is
					// dispatched again on the next pass.
					it.remove(); // Remove key from selected set as it's now being processed
	
					dispatchKey(selKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	private void dispatchKey(SelectionKey selKey) {
		SocketChannel channel = (SocketChannel)selKey.channel();
		
		try {
			if ( selKey.isReadable() ) {
				readChannel(channel);
			}
			
			if ( selKey.isWritable() ) {
				// Commands are written in queue order while holding queueLock, so no command can
				// be added mid-flush.
				synchronized (queueLock) {
					selKey.interestOps(SelectionKey.OP_READ);
					if ( pendingWriteCount <= 0 ) {
						return;
					}						

					while ( commandQueue.size() > 0 ) {
						String command = pollCommand();
						
						if ( command != null ) {
							writeCommand(channel, command);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			// Any read or write failure rebuilds the connection and counts towards maxReconnects.
			reconnect("from:dispatchKeyChannel");
		}
	}

	private void readChannel(SocketChannel sc) {
		try {
			byte[] readBuffer = readBuf.array();

			// A return of -1 means the peer closed the stream.
			if ( sc.read(readBuf) == -1 ) {
				reconnect("");
			} else {
				// Each whole frame in the buffer is handled in turn; a partial one waits for more.
				while ( readBuf.position() >= 16 + 4 ) {
					// Header layout: command at 0, data size at 4, extra at 8, reserved to 20; payload
					// starts at byte 20.
					long command = ByteUtils.readInt(readBuffer, 0);

					int dataSize = ByteUtils.readInt(readBuffer, 4);

					long extra = ByteUtils.readInt(readBuffer, 8);

					// Rejects sizes that would overrun the 2048-byte buffer, so the payload is at most
					// 2028 bytes; what is buffered is dropped.
					if ( dataSize < 0 || dataSize > readBuffer.length - (16 + 4) ) {
						readBuf.clear();
						return;
					}
					if ( readBuf.position() < 16 + 4 + dataSize ) {
						return;
					}

					byte[] data = new byte[dataSize];

					for (int i = 0; i < dataSize; i++) {
						data[i] = readBuffer[i + 16 + 4];
					}

					String status = null;

					status = new String(data, "utf-8");
					readBuf.flip();
					readBuf.position(16 + 4 + dataSize);
					readBuf.compact();
				
					onReceived(status);
				}
			}
		} catch (IOException e) {
			reconnect("from:doreadChannel");
		}
	}

	private void writeCommand(SocketChannel channel, String command) {
		// The packet size field is the byte length in the platform default charset, matching the
		// bytes writePacket copies.
		writePacket(channel, command, 538482200, command.getBytes().length, 0);
	}

	private void writePacket(SocketChannel sc, String command, int p0, int p1, int p2) {
		byte[] writeBuffer = new byte[20 + command.getBytes().length];

		// 对齐4
		int align4 = 4;

		// Header values are transformed by ByteUtils.encode before they are written.
		p0 = (int) ByteUtils.encode(p0);
		p1 = (int) ByteUtils.encode(p1);
		p2 = (int) ByteUtils.encode(p2);

		// 存储命令号
		ByteUtils.writeInt(writeBuffer, 0, p0);
		// 存储写入的数据包大小
		ByteUtils.writeInt(writeBuffer, 1 * align4, p1);

		// 扩展字段
		ByteUtils.writeInt(writeBuffer, 2 * align4, p2);

		// 保留字段 4 * 2 = 8 bytes
		for (int i = 3 * align4; i < 5 * align4; i++) {
			writeBuffer[i] = (byte)0;
		}

		byte[] foop11 = command.getBytes();
		for (int i = 0; i < foop11.length; i++) {
			// 真正的内容数据。
			writeBuffer[i + 5 * align4] = foop11[i];
		}

		// Bytes to send: 20-byte header plus payload, e.g. an 11-byte command gives 31.
		int limit = 5 * align4 + foop11.length;

		char[] beginStr = new char[limit];

		for (int i = 0; i < beginStr.length; i++) {
			beginStr[i] = (char) writeBuffer[i];
		}

		// The buffer holds exactly the header and the payload.
		ByteBuffer bb = ByteBuffer.wrap(writeBuffer, 0, limit);

		try {
			// Nothing is written while unconnected, yet the success line below is logged either
			// way.
			if ( sc.isConnected() ) {
				logCommand("command:writable :out:写入：" + sc.write(bb));
			}
		} catch (IOException e) {
			e.printStackTrace();
		
			reconnect("from:sendCommand");
		}

		logCommand("command:writable:ok:" + new String(writeBuffer, 0, limit));

		bb.clear();
	}

	@Override
	protected void finalize() throws Throwable {
		shutdown();
		
		super.finalize();
	}

	/**
	 * Queues a pass-through command (e.g. "MCU+PAS+light-get&"); the loop writes it when the
	 * channel is writable.
	 */
	public void sendCommand(String command) {
		synchronized (queueLock) {
			commandQueue.add(command);
			pendingWriteCount++;
			enableWriteInterest();
		}
	}

	private void enableWriteInterest() {
		SocketChannel sc = socketChannel;
		Selector sel = selector;
		if ( sc == null || sel == null ) {
			return;
		}
		try {
			SelectionKey key = sc.keyFor(sel);
			if ( key != null ) {
				key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				sel.wakeup();
			}
		} catch (CancelledKeyException e) {
			// the next registration includes OP_WRITE
		}
	}

	private void onReceived(String str) {
		handleMessage(str);
	}

	private String pollCommand() {
		synchronized (queueLock) {
			MCUUartDispatchThread.logCommand("command:remove:ok");
			
			// Throws if the queue is empty; callers check the size first.
			String ret = commandQueue.remove();
			
			pendingWriteCount--;
			
			return ret;
		}
	}

	static void logCommand(String log) {
		AppLogger.d("DEVICE-UI", "mcu command " + log);
	}
	
	public void handleMessage(String str) {
		if ( str == null ) {
			return;
		}
		
		DeviceItem devItm = DeviceRegistry.getInstance().findDevice(this.deviceId);
		// Replies are ignored until a device is selected and this device is registered.
		if ( WAApplication.instance.selectedDevice == null || devItm == null ) return;
		
		
		if ( str.contains(usbOnCommand) || str.contains(mmcOnCommand) ) {
            setUsbMode(true);
		} else if ( str.contains(usbOffCommand) || str.contains(mmcOffCommand) ) {
			setUsbMode(false);
		}
	}
	
	private void setUsbMode(boolean mode) {
		DeviceItem devItm = DeviceRegistry.getInstance().findDevice(this.deviceId);
		DeviceItem ds = WAApplication.instance.selectedDevice;
		
		// The shown menu state changes only when this thread's device is the selected one; the
		// registry copy's usbMode is always updated.
		if ( devItm.uuid.equals(ds.uuid) ) {
			int nsm = MenuSlideManager.getInstance().getPlayMediumState().getValue();
			
			if (mode && (ds.devInfoExt.getDlnaTrackSource().equals("USBDiskQueue"))) {
				// A USB disk queue track source forces the play-medium state to 3 when USB mode
				// turns on.
				nsm = 3;
			}
			
			if ( ds.usbMode != mode ) {
	            ds.usbMode = mode;
	            MenuSlideManager.getInstance().getPlayMediumState().setValueSkipNext(nsm);
	            MenuSlideManager.getInstance().notifyPlmChanged();
			}
		}
		
		devItm.usbMode = mode;
	}
}
