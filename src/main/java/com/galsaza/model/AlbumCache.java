/*
 * Process-wide singleton that holds album info keyed by string, plus a map of URI templates that
 * are filled with a title on request. Album puts, removals and key listings all go through one
 * ReentrantLock. The templates map and fillTemplates are used without that lock, and setStatus
 * uses the object's own monitor.
 */
package com.galsaza.model;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class AlbumCache {
	private static AlbumCache instance = new AlbumCache();
	private AlbumCache() {}
	
	public static AlbumCache getInstance() {
		return instance;
	}

	/**
	 * Package-private lock that covers every access to albumInfos made through this class's
	 * methods.
	 */
	ReentrantLock lock = new ReentrantLock();
	public Map<String, String> uriTemplates = new HashMap<String, String>();
	public Map<String, AlbumInfo> albumInfos = new HashMap<String, AlbumInfo>();
	public synchronized void setStatus(int status) {
		this.status = status;
	}
	
	private int status = 0;

	public void putAlbum(String key, AlbumInfo value) {
		lock.lock();
		try {
			albumInfos.put(key, value);
		} finally {
			lock.unlock();
		}
	}
	
	public String[] getAlbumKeys() {
		lock.lock();
		try {
			// Copies the keys into a new array while the lock is held, so callers can iterate the
			// result after the lock is released.
			return albumInfos.keySet().toArray(new String[] {});
		} finally {
			lock.unlock();
		}
	}
	
	public void removeAlbum(String key) {
		lock.lock();
		try {
			albumInfos.remove(key);
		} finally {
			lock.unlock();
		}
	}
	
	// Replaces the "##" placeholder in every template with the given title
	public Map<String, String> fillTemplates(String title) {
		Map<String, String> keys = new HashMap<String, String>();
		// Loops over a copied key array; a template without "##" is copied unchanged, and
		// String.replace throws on a null title.
		for (String key : uriTemplates.keySet().toArray(new String[] {})) {
			String item = uriTemplates.get(key).replace("##", title);
			keys.put(key, item);
		}
		
		return keys;
	}
}
