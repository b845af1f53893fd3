package com.galsaza.model.newiheartradio.model;

/**
 * Extends IHeartBaseItem with the public fields of one recently played entry: its ids, type, kind,
 * category, texts and image URL. The only boolean, highlighted, starts false.
 */
public class RecentItem extends IHeartBaseItem {
    public String id;
    public String title;
    public String radioType;
    public String seedId;
    public String type;
    public String imageUrl;
    public String stationId;
    public String artist;
    public boolean highlighted;
    public String kind;
    public String liveId;
    public String name;
    public String description;
    public String category;
    /**
     * Returns the stored stationId as is, without consulting id, seedId or liveId, so it is null
     * when stationId was never set.
     */
    public String getStationId() { return stationId; }
}
