package com.galsaza.model.newiheartradio.model;

import com.galsaza.model.deezer.DeezerEntry;

public class SearchSong {
    public String title;
    public DeezerEntry artist;
    public String imageUrl;
    public String artistId;
    public String trackId;
}
