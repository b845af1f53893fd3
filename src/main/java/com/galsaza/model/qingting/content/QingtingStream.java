/*
 * Models a stream with its url and audio details. toAlbumInfo copies the shared fields into a new
 * AlbumInfo, but suffixes the play uri.
 */
package com.galsaza.model.qingting.content;

import com.galsaza.model.AlbumInfo;

public class QingtingStream extends QingtingInfo {
    public long duration2 = 0;
    public String streamUrl = "";
    public long bitrate = 0;
    public String codec = "";
    public long sampleRate = 0;
    public String channel = "";
    public String lyricUrl = "";
    public long offset = 0;

    public static AlbumInfo toAlbumInfo(QingtingStream stream) {
        AlbumInfo info = new AlbumInfo();
        info.album = stream.album;
        info.title = stream.title;
        info.album_id = stream.albumId;
        info.creator = stream.creator;
        info.artist = stream.artist;
        info.sourceType = stream.sourceType;
        info.albumArtURI = stream.albumArtUri;
        // The play uri is the stream's playUri followed by the PlayQueueSources.ANDROID_PREFIX
        // constant; an empty playUri leaves just that constant.
        info.playUri = stream.playUri + org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.ANDROID_PREFIX;
        info.song_id = stream.songId;
        return info;
    }
}
