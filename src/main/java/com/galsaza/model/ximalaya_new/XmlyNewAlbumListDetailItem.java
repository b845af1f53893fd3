/*
 * Holds one album track as the catalogue answer gives it, with four stream URLs and three cover
 * sizes; convert2AlbumInfo copies part of it into a new AlbumInfo whose source type is "Ximalaya".
 */
package com.galsaza.model.ximalaya_new;

import com.galsaza.model.AlbumInfo;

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

    /** The track as the play queue holds it: the 64 kbit/s stream, the large cover, the announcer. */
    public static AlbumInfo convert2AlbumInfo(XmlyNewAlbumListDetailItem item) {
        if (item == null) {
            return null;
        }
        AlbumInfo info = new AlbumInfo();
        info.sourceType = "Ximalaya";
        info.song_id = item.id;
        info.title = item.track_title;
        info.artist = item.announcer_nickname;
        info.creator = item.announcer_nickname;
        info.albumArtURI = item.cover_url_large;
        // Only play_url_64 is copied; the other stream URLs and the small and middle covers are
        // left out.
        info.playUri = item.play_url_64;
        // duration is read as seconds and turned into milliseconds as a long, so it cannot
        // overflow int: 245 gives 245000.
        info.duration = item.duration * 1000L;
        return info;
    }
}
