package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import java.util.ArrayList;
import java.util.List;

public class SearchPlaylistsItem extends QobuzBaseItem {
    public String tracks_count;
    public String public_at;
    public List<GenresItem> mGenresList = new ArrayList<>();
    public String[] image_150;
    public String published_from;
    public String published_to;
    public boolean is_collaborative;
    public String[] image_300;
    public String users_count;
    public String id;
    public String duration;
    public String updated_at;
    public boolean is_featured;
    public boolean is_public;
    public String description;
    public String name;
    public String owner_id;
    public String owner_name;
    public String[] images;
    public String created_at;
    public String timestamp_position;
    public boolean is_published;
    public String title;
    public int local_type;
    public QobuzPlaylistItem covert(SearchPlaylistsItem arg0) { return null; }
}
