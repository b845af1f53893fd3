package com.galsaza.model.ximalaya_new;

/**
 * A track of an album, with its play URLs and announcer.
 */
public class XmlyNewAlbumListDetailItem extends XmlyNewBaseItem {

    public int id;
    public int category_id;
    public String track_title = "";
    public String track_tags = "";
    public String track_intro = "";
    public int play_count;
    public int favorite_count;
    public String cover_url_small = "";
    public String cover_url_middle = "";
    public String cover_url_large = "";
    public int announcer_id;
    public String announcer_kind = "";
    public String announcer_nickname = "";
    public long updated_at;
    public long created_at;
    public int duration;
    public int comment_count;
    public String play_url_32 = "";
    public String play_url_64 = "";
    public String play_url_64_m4a = "";
    public String play_url_24_m4a = "";
    public int order_num;
}
