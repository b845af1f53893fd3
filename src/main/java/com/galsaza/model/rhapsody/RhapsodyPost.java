/*
 * An editorial post: title, name, date, image and text bodies, plus the playlists, albums and
 * related posts it links, all lists starting empty.
 */
package com.galsaza.model.rhapsody;

import java.util.ArrayList;
import java.util.List;

public class RhapsodyPost {
    public List<RhapsodyPlaylist> playlists = new ArrayList<>();
    public String title;
    public List<RhapsodyAlbum> albums = new ArrayList<>();
    public long date;
    public String imageUrl;
    public String id;
    public List<RhapsodyPostBody> bodies = new ArrayList<>();
    public List<RhapsodyPost> relatedPosts = new ArrayList<>();
    public String name;
}
