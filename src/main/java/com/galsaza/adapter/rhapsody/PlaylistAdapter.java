/*
 * Maps each RhapsodyPlaylist onto RowAdapter's hooks: the name as title, no subtitle, and a cover
 * URL from RhapsodyImages.playlist by id. The constructor stores the first list straight into
 * items, while setPlaylists and setData go through setList.
 */
package com.galsaza.adapter.rhapsody;

import android.content.Context;

import com.galsaza.model.rhapsody.RhapsodyPlaylist;

import java.util.List;

/**
 * List of playlists: cover and name.
 */
public class PlaylistAdapter extends RowAdapter<RhapsodyPlaylist> {

    private final Context context;

    public PlaylistAdapter(Context context, List<RhapsodyPlaylist> playlists) {
        this.context = context;
        this.items = playlists;
    }

    public void setPlaylists(List<RhapsodyPlaylist> playlists) {
        setList(playlists);
    }

    public void setData(List<RhapsodyPlaylist> playlists) {
        setList(playlists);
    }

    @Override
    String title(RhapsodyPlaylist playlist) {
        return playlist.name;
    }

    @Override
    String subtitle(RhapsodyPlaylist playlist) {
        return null;
    }

    @Override
    String imageUrl(RhapsodyPlaylist playlist) {
        return RhapsodyImages.playlist(playlist.id);
    }
}
