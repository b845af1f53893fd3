/*
 * Maps each RhapsodyArtist onto RowAdapter's hooks: the name as title, no subtitle, and an image
 * URL built by RhapsodyImages.artist from the artist's id. setData and setItems both hand the list
 * to setList.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyArtist;

import java.util.List;

/**
 * List of artists: picture and name.
 */
public class ArtistAdapter extends RowAdapter<RhapsodyArtist> {

    private final Fragment fragment;

    public ArtistAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<RhapsodyArtist> artists) {
        setList(artists);
    }

    public void setItems(List<RhapsodyArtist> artists) {
        setList(artists);
    }

    public List<RhapsodyArtist> getItems() {
        return items;
    }

    @Override
    String title(RhapsodyArtist artist) {
        return artist.name;
    }

    @Override
    String subtitle(RhapsodyArtist artist) {
        return null;
    }

    @Override
    String imageUrl(RhapsodyArtist artist) {
        return RhapsodyImages.artist(artist.id);
    }
}
