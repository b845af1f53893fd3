package com.galsaza.model;

/**
 * A local playlist folder: its name, how many songs it holds and the song whose art serves as
 * its cover.
 */
public class MusicFolderItem {
    public String name;
    public int songCount;
    /**
     * Null until setCoverAlbum is called. getAlbumInfo returns it as is, so callers must handle a
     * folder without a cover.
     */
    private AlbumInfo coverAlbum;

    public MusicFolderItem(String name, int songCount) {
        this.name = name;
        this.songCount = songCount;
    }

    public AlbumInfo getAlbumInfo() {
        return coverAlbum;
    }

    public void setCoverAlbum(AlbumInfo coverAlbum) {
        this.coverAlbum = coverAlbum;
    }
}
