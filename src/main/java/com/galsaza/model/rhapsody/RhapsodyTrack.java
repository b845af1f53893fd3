/*
 * A track with paired id and name fields, plus its album, artist and related ids.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyTrack {
    public String trackId;
    public String trackName;
    public String id;
    public String name;
    public RhapsodyAlbum album;
    public String artist;
    public String artistId;
    public String albumId;
}
