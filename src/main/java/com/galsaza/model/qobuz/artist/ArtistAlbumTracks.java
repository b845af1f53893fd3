package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

/**
 * Holds one album of an artist's album list. Unlike the chart items, every count, id and duration
 * here is a String, so nothing is parsed on read. coverReleaseItem copies its identity, artwork,
 * genre, label and date into a QobuzNewReleasesItem for the release page.
 */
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
    /**
     * The album of this item, as the new-release detail page takes it.
     */
    public QobuzNewReleasesItem coverReleaseItem(QobuzBaseItem source) {
        // The cast accepts only ArtistAlbumTracks: any other QobuzBaseItem throws
        // ClassCastException, and a null source throws NullPointerException at item.id. The method
        // takes its data from source, not this.
        ArtistAlbumTracks item = (ArtistAlbumTracks) source;
        // All ten copied fields are strings on both sides, so no parsing can fail. The release's
        // numeric fields, such as tracks_count and duration, stay 0 even though this item has them
        // as text.
        QobuzNewReleasesItem release = new QobuzNewReleasesItem();
        release.id = item.id;
        release.title = item.title;
        release.artist_name = item.artist_name;
        release.artist_id = item.artist_id;
        release.image_large = item.image_large;
        release.image_small = item.image_small;
        release.image_thumbnail = item.image_thumbnail;
        release.genre_name = item.genre_name;
        release.label_name = item.label_name;
        release.released_at = item.released_at;
        return release;
    }
}
