package com.galsaza.model.newiheartradio.model;

/**
 * Holds one podcast list entry, with both id and showId and both imagePath and imageUrl as
 * separate public strings, null until set.
 */
public class PodcastItem {
    public String title;
    public String artist;
    public String imageUrl;
    public String id;
    public String subtitle;
    public String imagePath;
    public String showId;
    public String name;
    public String description;
}
