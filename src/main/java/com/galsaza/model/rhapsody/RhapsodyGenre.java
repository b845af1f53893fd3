package com.galsaza.model.rhapsody;

import com.galsaza.model.deezer.DeezerParam;
import java.util.ArrayList;
import java.util.List;

public class RhapsodyGenre {
    public String name;
    public List<Object> subGenres = new ArrayList<>();
    public List<Object> links = new ArrayList<>();
    public List<Object> genres = new ArrayList<>();
    public List<Object> artists = new ArrayList<>();
    public List<DeezerParam> items = new ArrayList<>();
    public String tagId;
    public List<RhapsodyGenre> childTags = new ArrayList<>();
}
