package com.galsaza.model.rhapsody;

import com.galsaza.model.AlbumInfo;

public class RhapsodyAlbumInfo extends AlbumInfo {
    public RhapsodyTrack RhapsodyTracks;
    public RhapsodyStation RhapsodyStation;
    public RhapsodyAlbum RhapsodyAlbum;
    public String TrackId;
    public String StationId;
    public static RhapsodyAlbumInfo convert(RhapsodyStation arg0) { return null; }
    public static RhapsodyAlbumInfo convert(RhapsodyTrack arg0, String arg1) { return null; }
}
