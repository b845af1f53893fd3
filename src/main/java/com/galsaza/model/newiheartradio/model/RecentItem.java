package com.galsaza.model.newiheartradio.model;

import com.galsaza.model.deezer.DeezerEntry;

public class RecentItem {
    public String id;
    public String title;
    public String radioType;
    public String seedId;
    public String type;
    public String imageUrl;
    public String stationId;
    public DeezerEntry artist;
    public boolean highlighted;
    public String kind;
    public String liveId;
    public String name;
    public String description;
    public String category;
}
