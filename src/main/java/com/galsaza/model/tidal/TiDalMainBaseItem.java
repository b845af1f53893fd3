/*
 * A browse entry with a name, id, image fields, path and flags for the kinds of content it has;
 * covert2This makes an independent copy of one.
 */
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
    /**
     * A copy of item.
     */
    public static TiDalMainBaseItem covert2This(TiDalMainBaseItem item) {
        // All twelve fields are primitives or Strings, so this field-by-field copy shares nothing
        // mutable; a new field must be added here too, and a null item throws
        // NullPointerException.
        TiDalMainBaseItem copy = new TiDalMainBaseItem();
        copy.name = item.name;
        copy.id = item.id;
        copy.imgUrl = item.imgUrl;
        copy.path = item.path;
        copy.hasPlaylists = item.hasPlaylists;
        copy.hasArtists = item.hasArtists;
        copy.hasAlbums = item.hasAlbums;
        copy.hasTracks = item.hasTracks;
        copy.hasVideos = item.hasVideos;
        copy.image = item.image;
        copy.img_id = item.img_id;
        copy.bLogitem = item.bLogitem;
        return copy;
    }
}
