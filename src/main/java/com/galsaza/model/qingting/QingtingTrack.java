/*
 * Models one track with its file and format details. toAlbumInfo maps the shared fields into a new
 * AlbumInfo, but takes cover art from extras rather than albumArtUri.
 */
package com.galsaza.model.qingting;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class QingtingTrack extends QingtingItem {
    public String quality = "";
    public long durationSec = 0;
    public long fileSize = 0;
    public String format = "";
    public long bitrate = 0;
    public String url = "";
    public long createTime = 0;
    public List<String> genres = new ArrayList<>();

    public static AlbumInfo toAlbumInfo(QingtingTrack track) {
        AlbumInfo info = new AlbumInfo();
        info.album = track.album;
        info.title = track.title;
        info.album_id = track.albumId;
        info.creator = track.creator;
        info.artist = track.artist;
        info.sourceType = track.sourceType;
        // When extras has no "large_thumb" key, the cover art uri is null.
        info.albumArtURI = track.extras.get("large_thumb");
        info.playUri = track.playUri;
        info.song_id = track.songId;
        return info;
    }
}
