package com.galsaza.model.qobuz;

/**
 * Holds one album entry of the media-selection list as public fields, matching the chart items
 * field for field, including displayable. It has no coverReleaseItem of its own, so any
 * QobuzNewReleasesItem for it has to be filled in elsewhere.
 */
public class QobuzSelectedByTheMediaItem extends QobuzBaseItem {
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
    public String title;
    /**
     * duration is a long and stays 0 when unset, while released_at and streamable_at are kept as
     * raw text.
     */
    public long duration;
    public String released_at;
    public String artist_name;
    public String artist_id;
    public int artist_albums_count;
    public String artist_slug;
    public long qobuz_id;
    public boolean purchasable;
    public boolean streamable;
    public boolean previewable;
    public boolean downloadable;
    public boolean sampleable;
    public boolean displayable;
    public String popularity;
    public String streamable_at;
    public String maximum_sampling_rate;
    public String maximum_bit_depth;
    public boolean hires;
}
