package com.galsaza.model.rhapsody;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyGenre {
    public String name;
    public List<Object> subGenres = new ArrayList<>();
    public List<Object> links = new ArrayList<>();
    public List<Object> genres = new ArrayList<>();
    public List<Object> artists = new ArrayList<>();
    public List<RhapsodyArtistDetail> items = new ArrayList<>();
    public String tagId;
    public List<RhapsodyGenre> childTags = new ArrayList<>();
}
