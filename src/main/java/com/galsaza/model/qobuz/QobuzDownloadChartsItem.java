package com.galsaza.model.qobuz;

import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

/**
 * Holds one chart album entry of Qobuz as public fields, with genre, label and artist data kept in
 * genre_, label_ and artist_ prefixed fields. Counts and ids are numbers, while dates, popularity
 * and the maximum_ audio values stay as text. As a QobuzBaseItem it is Serializable;
 * coverReleaseItem turns it into the QobuzNewReleasesItem that a release page uses.
 */
public class QobuzDownloadChartsItem extends QobuzBaseItem {
    public int tracks_count;
    public String genre_name;
    public int genre_id;
    public String genre_color;
    public String genre_slug;
    public String image_thumbnail;
    public String image_small;
    public String image_large;
    public int media_count;
    public String label_name;
    public int label_id;
    public int label_albums_count;
    public int label_supplier_id;
    public String label_slug;
    public String id;
    public long duration;
    public String released_at;
    public String title;
    public long qobuz_id;
    public String artist_name;
    public String artist_id;
    public int artist_albums_count;
    public String artist_slug;
    public String popularity;
    public boolean purchasable;
    public boolean streamable;
    public boolean previewable;
    public boolean sampleable;
    public boolean downloadable;
    public boolean displayable;
    public String streamable_at;
    public String maximum_sampling_rate;
    public String maximum_bit_depth;
    public boolean hires;
    /**
     * The album of this item, as the new-release detail page takes it.
     */
    public QobuzNewReleasesItem coverReleaseItem(QobuzBaseItem source) {
        // The cast accepts only a QobuzDownloadChartsItem; any other QobuzBaseItem throws
        // ClassCastException. A null source passes the cast but fails with NullPointerException at
        // the first field read. It reads source, not this.
        QobuzDownloadChartsItem item = (QobuzDownloadChartsItem) source;
        // Only ten string fields are copied; the rest keep their defaults, so qobuz_id, duration
        // and counts stay 0, flags stay false, and genre_path and mArticlesList stay empty.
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
