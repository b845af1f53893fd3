/*
 * A genre or tag node with name, id and tagId, holding nested genre lists (sub-genres, links,
 * genres and child tags) and lists of artists and artist details, all starting empty.
 */
package com.galsaza.model.rhapsody;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyGenre {
    public String name;
    public String id;
    public List<RhapsodyGenre> subGenres = new ArrayList<>();
    public List<RhapsodyGenre> links = new ArrayList<>();
    public List<RhapsodyGenre> genres = new ArrayList<>();
    public List<RhapsodyArtist> artists = new ArrayList<>();
    public List<RhapsodyArtistDetail> items = new ArrayList<>();
    public String tagId;
    public List<RhapsodyGenre> childTags = new ArrayList<>();
}
