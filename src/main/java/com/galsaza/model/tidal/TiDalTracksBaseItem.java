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
    public static AlbumInfo covert2AlbumInfo(TiDalTracksBaseItem arg0) { return null; }
    public static TiDalTracksBaseItem covert2TracksBaseItem(TiDalTracksBaseItem arg0) { return null; }
}
