package com.galsaza.model.newiheartradio.model;

/**
 * Extends IHeartBaseItem with the many public fields of one favourite: its ids, seed values, type
 * names, texts and image URL. Two fields are booleans, selected and seedShowId, and both start
 * false. Only getStationId reads anything, and it reads just one field.
 */
public class FavoriteItem extends IHeartBaseItem {
    public String type;
    public String name;
    public String id;
    public String contentId;
    public String category;
    public String seedId;
    public String stationType;
    public String stationId;
    public String seedType;
    public String artistId;
    public String trackId;
    public String moodId;
    public String showId;
    public boolean selected;
    public String description;
    public String artistSeed;
    public String trackSeed;
    public String seedShow;
    public String featuredStationId;
    public String imageUrl;
    public String subType;
    public String featuredId;
    public String title;
    public String artist;
    public boolean seedShowId;
    /**
     * Returns the stationId field exactly as stored; it does not fall back to featuredStationId or
     * seedId, so it is null whenever stationId was never set.
     */
    public String getStationId() { return stationId; }
}
