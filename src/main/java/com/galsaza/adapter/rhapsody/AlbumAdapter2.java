/*
 * Maps each RhapsodyAlbum onto RowAdapter's title, subtitle and image hooks. The name is the title
 * and the cover comes from RhapsodyImages.album. The artist is the subtitle only while library
 * mode is on; otherwise the subtitle is null.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;

import com.galsaza.model.rhapsody.RhapsodyAlbum;

import java.util.List;

/**
 * List of albums (search results, the user's library): cover, title and, in library mode, the
 * artist.
 */
public class AlbumAdapter2 extends RowAdapter<RhapsodyAlbum> {

    private final Fragment fragment;
    private boolean libraryMode = false;

    public AlbumAdapter2(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<RhapsodyAlbum> albums) {
        setList(albums);
    }

    public void setItems(List<RhapsodyAlbum> albums) {
        setList(albums);
    }

    public List<RhapsodyAlbum> getItems() {
        return items;
    }

    /**
     * Only stored, so the subtitle switches the next time rows are bound.
     */
    public void setLibraryMode(boolean libraryMode) {
        this.libraryMode = libraryMode;
    }

    @Override
    String title(RhapsodyAlbum album) {
        return album.name;
    }

    @Override
    String subtitle(RhapsodyAlbum album) {
        return libraryMode ? album.artist : null;
    }

    @Override
    String imageUrl(RhapsodyAlbum album) {
        return RhapsodyImages.album(album);
    }
}
