package com.galsaza.model;

/**
 * A Douban FM track: the station it plays from, the song's id, and whether the user likes it
 * ("1") or not.
 */
@SuppressWarnings("serial")
public class DoubanAlbumInfo extends AlbumInfo {

    public String StationID = "";
    public String SongID = "";
    /**
     * Text flag: "1" means liked. Any other value, including the empty default, means not liked.
     */
    public String Songlike = "";
}
