/*
 * One album with two identifiers, albumId and id, plus name, artist, release time, a track list
 * and image URLs; both lists start empty.
 */
package com.galsaza.model.rhapsody;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyAlbum {
    public String albumId;
    public List<RhapsodyTrack> tracks = new ArrayList<>();
    public String name;
    public String artist;
    /** Release time in milliseconds; 0 when unknown. */
    public long released;
    public String id;
    public List<String> images = new ArrayList<>();
}
