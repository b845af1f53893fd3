/*
 * Lists users through EntryRowsAdapter without covers. setEntries refreshes the view, and get
 * reads straight from the list, so it throws when the list is unset or the position is out of
 * range.
 */
package com.galsaza.adapter.deezer;

import com.galsaza.model.deezer.DeezerEntry;

import java.util.List;

/**
 * A user's followers or followings: one row per user.
 */
public class UserAdapter extends EntryRowsAdapter {

    public UserAdapter() {
        super(null);
    }

    public void setEntries(List<DeezerEntry> entries) {
        setList(entries);
    }

    public List<DeezerEntry> getEntries() {
        return entries;
    }

    public DeezerEntry get(int position) {
        return entries.get(position);
    }

    public void setItemClickListener(ItemClickListener listener) {
        setClickListener(listener);
    }
}
