package com.galsaza.model.qobuz;

import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.playlist.TagsItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one Qobuz playlist with its counts, dates and duration as text and its visibility flags as
 * booleans. Tags and genres live in lists that start empty. Each of the three image fields is a
 * fixed array of four slots, all null at first. owner_id and owner_name name the owner, and
 * bClickedDel is a separate flag that starts false.
 */
public class QobuzPlaylistItem extends QobuzBaseItem {
    public List<TagsItem> mTagsList = new ArrayList<>();
    public String tracks_count;
    public String public_at;
    public List<GenresItem> mGenresList = new ArrayList<>();
    /**
     * Each image array has exactly four slots, indices 0 to 3; writing index 4 throws
     * ArrayIndexOutOfBoundsException, so more images need a new array.
     */
    public String[] image_small = new String[4];
    public boolean is_collaborative;
    public String[] image_large = new String[4];
    public String users_count;
    public String id;
    public String duration;
    public String updated_at;
    public boolean is_featured;
    public boolean is_public;
    public String description;
    public boolean is_published;
    public String name;
    public String[] image_thumbnail = new String[4];
    public String created_at;
    public String owner_id;
    public String owner_name;
    public boolean bClickedDel;
}
