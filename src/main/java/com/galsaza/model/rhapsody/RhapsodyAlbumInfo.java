/*
 * Wraps a station or a track as a play-queue entry and keeps the source object beside the shared
 * fields. Each convert takes whichever of two id fields and two name fields the response filled.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.model.AlbumInfo;

public class RhapsodyAlbumInfo extends AlbumInfo {
    public RhapsodyTrack RhapsodyTracks;
    public RhapsodyStation RhapsodyStation;
    public RhapsodyAlbum RhapsodyAlbum;
    public String TrackId;
    public String StationId;
    /**
     * A station as a play-queue entry.
     */
    public static RhapsodyAlbumInfo convert(RhapsodyStation station) {
        RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
        info.RhapsodyStation = station;
        // id wins over stationId, and name over stationName; with id null and stationId "s1", both
        // StationId and id become "s1".
        info.StationId = station.id != null ? station.id : station.stationId;
        info.id = info.StationId;
        info.title = station.name != null ? station.name : station.stationName;
        // A station without artwork gets a null albumArtURI instead of failing.
        info.albumArtURI = station.artwork == null ? null : station.artwork.imageUrl;
        return info;
    }

    /**
     * A track as a play-queue entry of the service sourceType.
     */
    public static RhapsodyAlbumInfo convert(RhapsodyTrack track, String sourceType) {
        RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
        info.RhapsodyTracks = track;
        info.RhapsodyAlbum = track.album;
        // Same fallback, id over trackId and name over trackName; the album is kept by reference
        // and no artwork is set.
        info.TrackId = track.id != null ? track.id : track.trackId;
        info.id = info.TrackId;
        info.title = track.name != null ? track.name : track.trackName;
        info.artist = track.artist;
        info.creator = track.artist;
        info.sourceType = sourceType;
        return info;
    }
}
