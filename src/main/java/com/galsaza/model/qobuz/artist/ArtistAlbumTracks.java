package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

public class ArtistAlbumTracks extends QobuzBaseItem {
    public String image_thumbnail;
    public String image_small;
    public String image_large;
    public String tracks_count;
    public String artist_name;
    public String artist_id;
    public String artist_albums_count;
    public String artist_slug;
    public String media_count;
    public String released_at;
    public String label_name;
    public String label_id;
    public String label_albums_count;
    public String label_supplier_id;
    public String label_slug;
    public String title;
    public String duration;
    public String popularity;
    public String genre_name;
    public String genre_id;
    public String genre_color;
    public String genre_slug;
    public String id;
    public String qobuz_id;
    public String streamable_at;
    public boolean purchasable;
    public boolean streamable;
    public boolean previewable;
    public boolean sampleable;
    public boolean downloadable;
    public boolean displayable;
    public String purchasable_at;
    public boolean hires;
    public String maximum_sampling_rate;
    public String maximum_bit_depth;
    public QobuzNewReleasesItem coverReleaseItem(ArtistAlbumTracks arg0) { return null; }
}
