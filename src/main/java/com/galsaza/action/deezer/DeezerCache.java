package com.galsaza.action.deezer;

import com.galsaza.action.rhapsody.RhapsodyCache;
import com.galsaza.model.CacheEntry;

/**
 * Cache of Deezer API replies, keyed by request URL and user name. The replies are kept in the
 * app's URL-reply table (tb_rhapsody, through RhapsodyCache); Deezer URLs never match the
 * Rhapsody ones, so the two services' rows do not mix.
 */
public class DeezerCache {

    private static DeezerCache instance = null;

    public static DeezerCache getInstance() {
        if (instance == null) {
            instance = new DeezerCache();
        }
        return instance;
    }

    /**
     * The stored reply; an entry with an empty url when there is none.
     */
    public CacheEntry find(String url, String userName) {
        // Reads and writes both go to RhapsodyCache's table, where the two services' rows differ
        // only by URL and user name.
        return RhapsodyCache.getInstance().load(url, userName);
    }

    public void save(CacheEntry entry) {
        RhapsodyCache.getInstance().save(entry);
    }
}
