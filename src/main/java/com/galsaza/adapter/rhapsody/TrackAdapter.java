/*
 * Shows tracks in the shared row layout with the name, the artist as second line, and an album
 * cover built from the track's album id. The more button stays hidden, as in the base default.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyTrack;

import java.util.List;

/**
 * List of tracks found by a search: album cover, title and artist.
 */
public class TrackAdapter extends RowAdapter<RhapsodyTrack> {

    private final Fragment fragment;

    public TrackAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<RhapsodyTrack> tracks) {
        setList(tracks);
    }

    public void setItems(List<RhapsodyTrack> tracks) {
        setList(tracks);
    }

    /**
     * Returns the very list the adapter holds, so changes to it reach the rows on the next redraw.
     */
    public List<RhapsodyTrack> getItems() {
        return items;
    }

    @Override
    String title(RhapsodyTrack track) {
        return track.name;
    }

    @Override
    String subtitle(RhapsodyTrack track) {
        return track.artist;
    }

    @Override
    String imageUrl(RhapsodyTrack track) {
        return RhapsodyImages.albumById(track.albumId);
    }
}
