/*
 * Holds one album hit from a search, with genre, label, artist, rights and quality fields kept
 * mostly as strings. It turns into the release item that the new-release pages open, and only ten
 * of its fields travel in that conversion.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import java.util.ArrayList;
import java.util.List;

public class SearchAlbumsItem extends QobuzBaseItem {
    public String id;
    public List<Integer> genre_path = new ArrayList<>();
    public String genre_id;
    public String genre_name;
    public String genre_color;
    public String genre_slug;
    public String title;
    public String tracks_count;
    public String released_at;
    public String duration;
    public String media_count;
    public String image_small;
    public String image_large;
    public String image_thumbnail;
    public String label_id;
    public String label_slug;
    public String label_supplier_id;
    public String label_albums_count;
    public String label_name;
    public String artist_id;
    public String artist_slug;
    public String artist_albums_count;
    public String artist_name;
    public String qobuz_id;
    public boolean purchasable;
    public boolean previewable;
    public boolean sampleable;
    public boolean downloadable;
    public boolean displayable;
    public boolean streamable;
    public String popularity;
    public String purchasable_at;
    public String streamable_at;
    public String maximum_sampling_rate;
    public String maximum_bit_depth;
    public boolean hires;
    public int local_type;
    /**
     * The album of this item, as the new-release detail page takes it.
     */
    public QobuzNewReleasesItem coverReleaseItem(QobuzBaseItem source) {
        // The method reads from source, not from this object, so it may be called on any instance;
        // source must be a SearchAlbumsItem or the cast throws ClassCastException.
        SearchAlbumsItem item = (SearchAlbumsItem) source;
        QobuzNewReleasesItem release = new QobuzNewReleasesItem();
        // Only id, title, artist, the three image sizes, genre name, label name and release date
        // are copied; the other fields of the release stay as a new QobuzNewReleasesItem has them.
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
