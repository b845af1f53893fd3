/*
 * Maps each RhapsodyPlaylist to a row titled by its name, with no subtitle and a cover URL built
 * by RhapsodyImages.playlist from the playlist id. setData and setItems both pass the list to
 * setList. getItems returns the items field that the rows read from.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyPlaylist;

import java.util.List;

/**
 * List of playlists found by a search: cover and name.
 */
public class PlaylistAdapter2 extends RowAdapter<RhapsodyPlaylist> {

    private final Fragment fragment;

    public PlaylistAdapter2(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<RhapsodyPlaylist> playlists) {
        setList(playlists);
    }

    public void setItems(List<RhapsodyPlaylist> playlists) {
        setList(playlists);
    }

    public List<RhapsodyPlaylist> getItems() {
        return items;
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
