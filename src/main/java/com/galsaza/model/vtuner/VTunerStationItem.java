/*
 * Holds one station's fields and marks itself as a "Station" entry when constructed;
 * covert2AlbumInfo copies those fields into a new AlbumInfo whose source type is "vTuner".
 */
package com.galsaza.model.vtuner;

import com.galsaza.model.AlbumInfo;

/**
 * A vTuner radio station.
 */
public class VTunerStationItem extends VTunerBaseItem {

    public long StationId = 0;
    public String StationName = "";
    public String StationUrl = "";
    public String StationDesc = "";
    public String Logo = "";
    public String StationFormat = "";
    public String StationLocation = "";

    public VTunerStationItem() {
        ItemType = "Station";
    }

    /**
     * The station as an album entry to play or preset; null without a station.
     */
    public static AlbumInfo covert2AlbumInfo(VTunerStationItem item) {
        if (item == null) {
            return null;
        }
        AlbumInfo info = new AlbumInfo();
        info.title = item.StationName;
        info.album = item.StationName;
        // Location goes into artist and format into creator, and the name fills both title and
        // album.
        info.artist = item.StationLocation;
        info.creator = item.StationFormat;
        info.desc = item.StationDesc;
        info.albumArtURI = item.Logo;
        info.playUri = item.StationUrl;
        info.song_id = item.StationId;
        info.sourceType = "vTuner";
        return info;
    }
}
