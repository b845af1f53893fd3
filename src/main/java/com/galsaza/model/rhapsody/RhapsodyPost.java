package com.galsaza.model.rhapsody;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyPost {
    public List<Object> playlists = new ArrayList<>();
    public String title;
    public List<Object> albums = new ArrayList<>();
    public long date;
    public String imageUrl;
    public String id;
    public List<Object> bodies = new ArrayList<>();
    public List<Object> relatedPosts = new ArrayList<>();
    public String name;
}
