/*
 * Lists mixes through EntryRowsAdapter, exposing setItems, getItems and the listener setters that
 * forward to the inherited setList, entries and click-listener setters.
 */
package com.galsaza.adapter.deezer;

import android.support.v4.app.Fragment;

import com.galsaza.model.deezer.DeezerEntry;

import java.util.List;

/**
 * List of mixes: picture, title and artist.
 */
public class DeezerListAdapter extends EntryRowsAdapter {

    public DeezerListAdapter(Fragment fragment) {
        super(fragment);
    }

    public void setItems(List<DeezerEntry> entries) {
        setList(entries);
    }

    /**
     * Returns the inherited entries list itself.
     */
    public List<DeezerEntry> getItems() {
        return entries;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        setClickListener(listener);
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        setLongClickListener(listener);
    }
}
