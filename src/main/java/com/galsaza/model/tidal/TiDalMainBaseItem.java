package com.galsaza.model.tidal;

import com.galsaza.model.deezer.DeezerImage;
import java.util.ArrayList;
import java.util.List;

public class TiDalMainBaseItem {
    public String name;
    public String id;
    public List<DeezerImage> imgUrl = new ArrayList<>();
    public String path;
    public boolean hasPlaylists;
    public boolean hasArtists;
    public boolean hasAlbums;
    public boolean hasTracks;
    public boolean hasVideos;
    public String image;
    public int img_id;
    public boolean bLogitem;
    public void covert2This(TiDalMainBaseItem arg0) { }
}
