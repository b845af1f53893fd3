package com.galsaza.model.newiheartradio.model;

import com.galsaza.model.deezer.DeezerEntry;

public class SearchStation {
    public String title;
    public DeezerEntry artist;
    public String imageUrl;
    public String stationId;
    public String id;
    public String name;
    public String description;
    public String logo;
}
