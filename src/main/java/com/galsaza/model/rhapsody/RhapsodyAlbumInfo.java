package com.galsaza.model.rhapsody;

import com.galsaza.model.deezer.DeezerImage;
import java.util.ArrayList;
import java.util.List;

public class RhapsodyAlbumInfo {
    public RhapsodyTrack RhapsodyTracks;
    public RhapsodyStation RhapsodyStation;
    public RhapsodyAlbum RhapsodyAlbum;
    public String title;
    public String album;
    public boolean artist;
    public String creator;
    public String TrackId;
    public String StationId;
    public List<DeezerImage> albumArtURI = new ArrayList<>();
    public String song_id;
    public String Type_Description;
    public int duration;
    public long playUri;
    public static void convert(RhapsodyStation arg0) { }
    public static void convert(RhapsodyTrack arg0, String arg1) { }
}
