package com.galsaza.model.newiheartradio.model;

/**
 * Holds one station's type, kind, ids, texts and link. Both img and imageUrl exist, and nothing
 * copies one to the other.
 */
public class Station {
    public String type;
    public String id;
    public String name;
    public String description;
    public String link;
    public String kind;
    public String img;
    public String imageUrl;
    public String stationId;
    public String title;
    public String artist;
}
