/*
 * Maps each RhapsodyPlaylist to a row titled by its name, with no subtitle and a cover from
 * RhapsodyImages.playlist by id. setPlaylists hands each new list to setList.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyPlaylist;

import java.util.List;

/**
 * The playlists of a genre tag: cover and name.
 */
public class PlaylistListAdapter extends RowAdapter<RhapsodyPlaylist> {

    private final Fragment fragment;

    public PlaylistListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setPlaylists(List<RhapsodyPlaylist> playlists) {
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
