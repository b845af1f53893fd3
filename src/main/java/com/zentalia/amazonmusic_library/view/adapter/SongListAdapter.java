/*
 * Song-list rows: the only override, getFramid, returns the layout item_prime_song_list for the
 * base NodeItemAdapter.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;

import com.zentalia.amazonmusic_library.R;

/**
 * Rows of a list of songs.
 */
public class SongListAdapter extends NodeItemAdapter {

    public SongListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getFramid() {
        return R.layout.item_prime_song_list;
    }
}
