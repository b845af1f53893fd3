package com.galsaza.model.newiheartradio.model;

import com.galsaza.model.deezer.DeezerEntry;

public class PodcastItem {
    public String title;
    public DeezerEntry artist;
    public String imageUrl;
    public String id;
    public String subtitle;
    public String imagePath;
    public String showId;
    public String name;
    public String description;
}
