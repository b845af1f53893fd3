package com.galsaza.model.newiheartradio.model;

/**
 * Holds one artist entry with artistId and artistName kept apart from id and name, all null until
 * set.
 */
public class ArtistItem {
    public String title;
    public String imageUrl;
    public String artistId;
    public String artistName;
    public String id;
    public String name;
}
