package com.galsaza.model.rhapsody;

import java.util.ArrayList;
import java.util.List;

public class RelatedArtists {
    public List<Object> primaryArtists = new ArrayList<>();
    public List<Object> secondaryArtists = new ArrayList<>();
    public List<Object> tertiaryArtists = new ArrayList<>();
    public List<Object> otherArtists = new ArrayList<>();
}
