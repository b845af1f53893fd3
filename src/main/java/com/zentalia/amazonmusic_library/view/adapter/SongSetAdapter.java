package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;

import com.zentalia.amazonmusic_library.R;

/**
 * Cells of a grid of song sets and stations.
 */
public class SongSetAdapter extends NodeItemAdapter {

    public SongSetAdapter(Context context) {
        super(context);
    }

    @Override
    public int getFramid() {
        // Returns a layout resource: the grid cell for sets and stations.
        return R.layout.item_prime_song_set;
    }
}
