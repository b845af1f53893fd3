package com.galsaza.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide cache of the pinyin sort keys of song, album and artist names, so each name is
 * converted only once. Entries keep the order in which they were added.
 */
public class PinyinCache {
    /**
     * Insertion order is what buildRange counts by. Putting an existing key again keeps its first
     * position. Nothing here ever removes an entry.
     */
    private static final Map<String, String> cache = new LinkedHashMap<String, String>();

    /**
     * The cached pinyin of this text, or null when it was never put.
     */
    public static synchronized String get(String text) {
        return cache.get(text);
    }

    public static synchronized void put(String text, String pinyin) {
        cache.put(text, pinyin);
    }

    /**
     * A copy of the entries at positions from (inclusive) to to (exclusive), in the order they
     * were added; fewer when the cache holds less.
     */
    public static synchronized Map<String, String> buildRange(int from, int to) {
        // A HashMap, so the returned range does not keep the cache's order.
        Map<String, String> range = new HashMap<String, String>();
        int index = 0;
        Iterator<Map.Entry<String, String>> it = cache.entrySet().iterator();
        // Stops at to without walking the rest. When from >= to the map is empty. Example: from 2,
        // to 5 copies the third to fifth entries.
        while (it.hasNext() && index < to) {
            Map.Entry<String, String> entry = it.next();
            if (index >= from) {
                range.put(entry.getKey(), entry.getValue());
            }
            index++;
        }
        return range;
    }
}
