package com.galsaza.action.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyArtistDetail;
import com.galsaza.model.rhapsody.RhapsodyGenre;

import java.util.List;

/**
 * In-memory genre lists shared by the Rhapsody pages for the life of the process (until clear).
 */
public class RhapsodyListCache {

    /**
     * Created on first use by getInstance and kept for the rest of the process; clear empties it
     * but does not replace it.
     */
    private static RhapsodyListCache instance = null;

    private List<RhapsodyGenre> cachedGenres = null;
    private List<RhapsodyArtistDetail> genres = null;

    public static RhapsodyListCache getInstance() {
        if (instance == null) {
            instance = new RhapsodyListCache();
        }
        return instance;
    }

    public void cacheGenres(List<RhapsodyGenre> list) {
        cachedGenres = list;
    }

    /**
     * The featured genres stored by cacheGenres or loadGenres; null before either.
     */
    public List<RhapsodyGenre> getCachedGenres() {
        return cachedGenres;
    }

    /**
     * The artist genre tree; null until one is stored.
     */
    public List<RhapsodyArtistDetail> getGenres() {
        return genres;
    }

    /**
     * Requests the featured genres, keeps them, then hands them on to callback.
     */
    public void loadGenres(final RhapsodyCallbacks.RhapsodyListCallback<RhapsodyGenre> callback) {
        // cachedGenres is replaced only on success, so a failed request leaves the previous list
        // in place.
        RhapsodyApi.getGenres(new RhapsodyCallbacks.RhapsodyListCallback<RhapsodyGenre>() {
            @Override
            public void onSuccess(List<RhapsodyGenre> items) {
                cachedGenres = items;
                // callback may be null; the result is then only kept.
                if (callback != null) {
                    callback.onSuccess(items);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * After this both getters return null again until a new list is stored.
     */
    public void clear() {
        cachedGenres = null;
        genres = null;
    }
}
