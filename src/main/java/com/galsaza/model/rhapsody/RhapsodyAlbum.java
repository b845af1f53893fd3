package com.galsaza.model.rhapsody;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyAlbum {
    public String albumId;
    public List<Object> tracks = new ArrayList<>();
    public String name;
    public String id;
    public List<String> images = new ArrayList<>();
}
