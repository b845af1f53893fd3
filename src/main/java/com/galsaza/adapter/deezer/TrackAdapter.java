/*
 * Shows album tracks through EntryRowsAdapter with no fragment, so rows carry no cover. setItems
 * refreshes through setList, and the listener setters go to the base class.
 */
package com.galsaza.adapter.deezer;

import com.galsaza.model.deezer.DeezerEntry;

import java.util.List;

/**
 * The tracks of an album: title and artist.
 */
public class TrackAdapter extends EntryRowsAdapter {

    public TrackAdapter() {
        super(null);
    }

    public void setItems(List<DeezerEntry> entries) {
        setList(entries);
    }

    public List<DeezerEntry> getItems() {
        return entries;
    }

    public void setItemClickListener(ItemClickListener listener) {
        setClickListener(listener);
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        setLongClickListener(listener);
    }
}
