/*
 * Holds one album of a list answer as plain public fields with no behaviour; strings start empty
 * and numbers start at zero.
 */
package com.galsaza.model.ximalaya_new;

/**
 * An album of a list (by tag, announcer or search).
 */
public class XmlyNewAlbumListHotItem extends XmlyNewBaseItem {

    public int albumId;
    public int category_id;
    public String album_title = "";
    public String album_tags = "";
    public String album_intro = "";
    public int play_count;
    public int favorite_count;
    public int include_track_count;
    public int is_finished;
    public long updated_at;
    public long created_at;
    public String cover_url_small = "";
    public String cover_url_middle = "";
    public String cover_url_large = "";
}
