/*
 * Holds one stream entry on top of the shared AlbumInfo fields, adding stream state, location,
 * genre and layout data as public fields with empty or false defaults. Two static converters copy
 * the common fields between RadioItem and AlbumInfo in either direction, and only those common
 * fields travel across.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;

public class RadioItem extends AlbumInfo {
    private String sortLetters;  //显示数据拼音的首字母

    public boolean allowStreaming = false;
    public boolean streamReady = false;

    public String streamStartDate = "";
    public boolean premiumStreamingOnly = false;

    public int volumeNumber = 0;
    public String version = "";
    public int popularity = 0;
    public String url = "";
    public String copyright = "";
    public String typeArtist = "";
    public String typeAlbum = "";
    public String cover = "";
    public String releaseDate = "";
    public String api_systemEnglish = "";
    public String uuid = "";
    public String dataType = "";
    public String bitrate = "";
    public String continent = "";
    public String country = "";
    public String city = "";
    /**
     * Joined into a single text by get_genres_str, in list order.
     */
    public ArrayList<String> genres = new ArrayList();
    public String durationstr = "";
    public String streamTitle = "";


    public boolean isCustomHeight = false;


    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * Joins the genres with a comma and a space. An empty list gives an empty string, and a single
     * genre is returned as is, so ["Jazz", "Blues"] becomes "Jazz, Blues".
     */
    public String get_genres_str() {
        String ret = "";
        int count = genres.size();
        if(count == 0) {
            ret = "";
        } else if(count == 1) {
            ret = genres.get(0);
        } else {
            ret = genres.get(0);
            for(int i = 1; i < count; i++) {
                ret = ret + ", " + genres.get(i);
            }
        }

        return ret;
    }

    /**
     * Builds a new AlbumInfo from the common fields. The artist slot receives the joined genre
     * text rather than item.artist, the source type is fixed, and the stream-specific fields are
     * dropped.
     */
    public static AlbumInfo covert2AlbumInfo(RadioItem item) {
        AlbumInfo info = new AlbumInfo();

        info.title = item.title;
        info.Singer_ID = item.Singer_ID;
        info.album_id = item.album_id;
        info.song_id = item.song_id;
        info.albumArtURI = item.albumArtURI;
        info.artist = item.get_genres_str();
        info.playUri = item.playUri;
        info.album = item.album;
        info.creator = item.creator;
        info.sourceType = "RadioNet";
        info.track = item.track;

        return info;
    }

    /**
     * Builds a new RadioItem from an AlbumInfo's common fields with a fixed source type. Every
     * stream-specific field keeps its default.
     */
    public static RadioItem covert2TracksBaseItem(AlbumInfo item) {
        RadioItem info = new RadioItem();

        info.title = item.title;
        info.Singer_ID = item.Singer_ID;
        info.song_id = item.song_id;
        info.album_id = item.album_id;
        info.albumArtURI = item.albumArtURI;
        info.artist = item.artist;
        info.playUri = item.playUri;
        info.album = item.album;
        info.creator = item.creator;
        info.sourceType = "Tidal";
        info.track = item.track;

        return info;
    }
}
