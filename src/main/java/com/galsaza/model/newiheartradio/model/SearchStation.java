package com.galsaza.model.newiheartradio.model;

/**
 * Holds one station search result, with stationId and id kept as separate strings, plus its texts,
 * imageUrl and logo.
 */
public class SearchStation {
    public String title;
    public String artist;
    public String imageUrl;
    public String stationId;
    public String id;
    public String name;
    public String description;
    public String logo;
}
