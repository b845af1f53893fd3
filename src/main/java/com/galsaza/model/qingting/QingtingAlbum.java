/*
 * Models an album with its tracks, tags, counts and descriptive text, on top of the shared item
 * fields. toAlbumInfo copies only the shared fields (album, title, ids, creator, artist, source,
 * art and play uri) into a new AlbumInfo. Tracks, tags and counts are not carried over.
 */
package com.galsaza.model.qingting;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class QingtingAlbum extends QingtingItem {
    public long trackCount = 0;
    public List<String> tags = new ArrayList<>();
    public long updateTime = 0;

    public List<QingtingTrack> tracks = new ArrayList<>();
    public long playCount = 0;
    public String description = "";
    public String category = "";

    public String owner = "";


    /**
     * A null album throws a NullPointerException, because its fields are read directly.
     */
    public static AlbumInfo toAlbumInfo(QingtingAlbum album) {
        AlbumInfo info = new AlbumInfo();
        info.album = album.album;
        info.title = album.title;
        info.album_id = album.albumId;
        info.creator = album.creator;
        info.artist = album.artist;
        info.sourceType = album.sourceType;
        info.albumArtURI = album.albumArtUri;
        info.playUri = album.playUri;
        info.song_id = album.songId;
        return info;
    }
}
