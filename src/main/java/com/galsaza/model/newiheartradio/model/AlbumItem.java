package com.galsaza.model.newiheartradio.model;

/**
 * Holds one album entry as public string fields, each null until set; it has both name and title,
 * and both stationId and id, so readers must pick which one to use.
 */
public class AlbumItem {
    public String type;
    public String id;
    public String name;
    public String title;
    public String description;
    public String stationId;
    public String imageUrl;
    public String responseType;
    public String logo;
    public String artist;
}
