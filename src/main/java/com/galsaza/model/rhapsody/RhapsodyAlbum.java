package com.galsaza.model.rhapsody;

import com.galsaza.model.deezer.DeezerImage;
import java.util.ArrayList;
import java.util.List;

public class RhapsodyAlbum {
    public String albumId;
    public List<Object> tracks = new ArrayList<>();
    public String name;
    public String id;
    public List<DeezerImage> images = new ArrayList<>();
}
