package com.galsaza.model.newiheartradio.model;

/**
 * Holds one episode's ids, show name, texts and song id as public fields. duration is a long and
 * defaults to 0 when unset.
 */
public class Episode {
    public String episodeId;
    public String showId;
    public String showName;
    public String title;
    public String subTitle;
    public long duration;
    public String description;
    public String artist;
    public String stationId;
    public String songId;
}
