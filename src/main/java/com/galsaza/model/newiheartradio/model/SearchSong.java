package com.galsaza.model.newiheartradio.model;

/**
 * Holds one song search result's texts, image URL, artistId and trackId as public strings.
 */
public class SearchSong {
    public String title;
    public String artist;
    public String imageUrl;
    public String artistId;
    public String trackId;
}
