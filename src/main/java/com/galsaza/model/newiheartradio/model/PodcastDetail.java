package com.galsaza.model.newiheartradio.model;

/**
 * Holds the id, texts and both an imagePath and an imageUrl of one podcast as public strings, null
 * until set.
 */
public class PodcastDetail {
    public String id;
    public String title;
    public String subtitle;
    public String description;
    public String imagePath;
    public String name;
    public String imageUrl;
}
