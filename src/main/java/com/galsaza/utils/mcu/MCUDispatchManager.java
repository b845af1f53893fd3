/*
 * Tracks the dispatch threads by a key built from device id, host and port, stops them on request,
 * and offers a shared executor with two threads. Stopping removes the thread from the map before
 * shutting it down, so each map entry is shut down at most once.
 */
package com.galsaza.utils.mcu;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCUDispatchManager {
	private static Map<String, MCUUartDispatchThread> threadMap = Collections.synchronizedMap(new HashMap<String, MCUUartDispatchThread>(3));
	private static ExecutorService executor = Executors.newFixedThreadPool(2);

	public static ExecutorService getExecutor() {
		return executor;
	}

	public static void stopThread(String deviceId, String host, int port) {
		String key = buildKey(deviceId, host, port);
		
		stopThreadByKey(key);
	}

	private synchronized static void stopThreadByKey(String key) {
		if ( key == null ) {
			return;
		}
		
		MCUUartDispatchThread t = threadMap.remove(key);
		
		if ( t != null ) {
			t.shutdown();
		}
	}
	
	private static String buildKey(String deviceId, String host, int port) {
		// A null id or host, or a port of 0 or less or of 200000 or more, gives a null key, which
		// stopThreadByKey ignores.
		if ( deviceId == null || host == null 
				|| port <= 0 || port >= 200000 ) {
			return null;
		}
		
		// Hash codes 10 and 20 with port 80 give the key "110".
		return String.valueOf(deviceId.hashCode() + host.hashCode() + port);
	}
}
