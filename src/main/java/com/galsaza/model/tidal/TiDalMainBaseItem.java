package com.galsaza.model.tidal;

public class TiDalMainBaseItem {
    public String name;
    public long id;
    public String imgUrl;
    public String path;
    public boolean hasPlaylists;
    public boolean hasArtists;
    public boolean hasAlbums;
    public boolean hasTracks;
    public boolean hasVideos;
    public String image;
    public int img_id;
    public boolean bLogitem;
    public TiDalMainBaseItem covert2This(TiDalMainBaseItem arg0) { return null; }
}
