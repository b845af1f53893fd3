/*
 * Keeps JSON strings by key in a static in-memory map created on the first putCached; getCached
 * returns null before that, and entries last for the process.
 */
package com.galsaza.utils.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CacheStore {
	private static Map<String, String> cache;
	
	public static String getCached(Context context, String url) {
		if (cache == null) {
			return null;
		} else {
			return cache.get(url);
		}
	}
	
	public static void putCached(Context context, String url, String json) {
		if (cache == null) {
			cache = new HashMap<>();
		}
		cache.put(url, json);
	}
}
