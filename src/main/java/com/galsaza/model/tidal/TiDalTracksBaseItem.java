/*
 * A track entry that adds streaming, volume, version and release fields, and converts between
 * itself and a plain AlbumInfo. Both directions use copy for the thirteen common fields, so the
 * two conversions stay in step.
 */
package com.galsaza.model.tidal;

import com.galsaza.model.AlbumInfo;

public class TiDalTracksBaseItem extends AlbumInfo {
    public boolean bCreateNewPlaylist;
    public String url;
    public String cover;
    public boolean allowStreaming;
    public boolean streamReady;
    public String streamStartDate;
    public boolean premiumStreamingOnly;
    public int volumeNumber;
    public String version;
    public int popularity;
    public String copyright;
    public String typeArtist;
    public String releaseDate;
    public String typeAlbum;
    /**
     * The shared AlbumInfo fields of item, for the play queue.
     */
    public static AlbumInfo covert2AlbumInfo(TiDalTracksBaseItem item) {
        // The result is a plain AlbumInfo, so the Tidal fields and any subclass type of item are
        // dropped.
        AlbumInfo info = new AlbumInfo();
        copy(item, info);
        return info;
    }

    /**
     * A Tidal item with the shared AlbumInfo fields of item.
     */
    public static TiDalTracksBaseItem covert2TracksBaseItem(AlbumInfo item) {
        TiDalTracksBaseItem info = new TiDalTracksBaseItem();
        copy(item, info);
        // The Tidal fields are copied only when item already is a TiDalTracksBaseItem; for any
        // other AlbumInfo they keep the Java defaults (false, 0, null). The result is always
        // exactly this class, even when item is a subclass.
        if (item instanceof TiDalTracksBaseItem) {
            TiDalTracksBaseItem from = (TiDalTracksBaseItem) item;
            info.url = from.url;
            info.cover = from.cover;
            info.allowStreaming = from.allowStreaming;
            info.streamReady = from.streamReady;
            info.streamStartDate = from.streamStartDate;
            info.premiumStreamingOnly = from.premiumStreamingOnly;
            info.volumeNumber = from.volumeNumber;
            info.version = from.version;
            info.popularity = from.popularity;
            info.copyright = from.copyright;
            info.typeArtist = from.typeArtist;
            info.releaseDate = from.releaseDate;
            info.typeAlbum = from.typeAlbum;
        }
        return info;
    }

    /**
     * Copies the thirteen shared fields by assignment; any other AlbumInfo field is carried by
     * neither conversion until it is listed here.
     */
    private static void copy(AlbumInfo from, AlbumInfo to) {
        to.id = from.id;
        to.title = from.title;
        to.album = from.album;
        to.artist = from.artist;
        to.creator = from.creator;
        to.albumArtURI = from.albumArtURI;
        to.playUri = from.playUri;
        to.song_id = from.song_id;
        to.album_id = from.album_id;
        to.Singer_ID = from.Singer_ID;
        to.duration = from.duration;
        to.track = from.track;
        to.sourceType = from.sourceType;
    }
}
