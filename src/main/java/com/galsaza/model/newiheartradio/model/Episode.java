package com.galsaza.model.newiheartradio.model;

import com.galsaza.model.deezer.DeezerEntry;

public class Episode {
    public String episodeId;
    public String showId;
    public String showName;
    public String title;
    public String subTitle;
    public int duration;
    public String description;
    public DeezerEntry artist;
    public String stationId;
    public String songId;
}
