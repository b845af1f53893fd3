/*
 * Shows one kind of search result through EntryRowsAdapter, adding the setter and getter names its
 * callers use. Each of these forwards to the inherited setList, entries, maxCount or listener
 * setters.
 */
package com.galsaza.adapter.deezer;

import android.support.v4.app.Fragment;

import com.galsaza.model.deezer.DeezerEntry;

import java.util.List;

/**
 * Search results of one kind (artists, tracks, albums or playlists), at most showCount rows.
 */
public class DeezerItemAdapter extends EntryRowsAdapter {

    public DeezerItemAdapter(Fragment fragment) {
        super(fragment);
    }

    public void setItems(List<DeezerEntry> entries) {
        setList(entries);
    }

    /**
     * setData and setItems both go through setList, so they have the same effect.
     */
    public void setData(List<DeezerEntry> entries) {
        setList(entries);
    }

    public List<DeezerEntry> getItems() {
        return entries;
    }

    /**
     * Stores the row cap in the inherited maxCount.
     */
    public void setShowCount(int count) {
        this.maxCount = count;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        setClickListener(listener);
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        setLongClickListener(listener);
    }
}
