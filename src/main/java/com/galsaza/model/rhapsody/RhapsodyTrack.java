package com.galsaza.model.rhapsody;

import com.galsaza.model.deezer.DeezerEntry;

public class RhapsodyTrack {
    public String trackId;
    public boolean trackName;
    public String id;
    public String name;
    public DeezerEntry album;
    public DeezerEntry artist;
    public String albumId;
}
