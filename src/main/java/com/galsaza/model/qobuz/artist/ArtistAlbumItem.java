package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.QobuzBaseItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one Qobuz artist: ids, album counts as text, five sizes of image, a slug and two biography
 * texts. It also keeps a list of albums typed as QobuzBaseItem, which starts empty. Because the
 * list holds QobuzBaseItem entries, it stays Serializable along with the artist.
 */
public class ArtistAlbumItem extends QobuzBaseItem {
    public String picture;
    public String id;
    public String albums_as_primary_composer_count;
    public String albums_count;
    public String albums_as_primary_artist_count;
    public String name;
    public String image_small;
    public String image_medium;
    public String image_large;
    public String image_extralarge;
    public String image_mega;
    public String slug;
    public String biography_summary;
    public String biography_content;
    public int media_count;
    /**
     * The list is typed QobuzBaseItem, so a reader must cast each element, for example to
     * ArtistAlbumTracks, before reading its fields.
     */
    public List<QobuzBaseItem> mArtistAlbumTrackses = new ArrayList<>();
}
