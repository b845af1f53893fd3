/*
 * Holds one similar-artist entry as public fields and turns an entry into a new-release item
 * carrying its id, name and small and large image links.
 */
package com.galsaza.model.qobuz.artist;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

public class SimilarArtistItem extends QobuzBaseItem {
    public String id;
    public String name;
    public String slug;
    public String albums_count;
    public String picture;
    public String media_count;
    public boolean hires;
    public String image_small;
    public String image_medium;
    public String image_large;
    public String image_extralarge;
    public String image_mega;
    /**
     * This artist, as the artist page (FragQobuzSeeArtist) takes it: artist_id and artist_name.
     */
    public QobuzNewReleasesItem coverReleaseItem(QobuzBaseItem source) {
        // Reads the argument, not this object; a source of another type fails here with
        // ClassCastException.
        SimilarArtistItem item = (SimilarArtistItem) source;
        QobuzNewReleasesItem release = new QobuzNewReleasesItem();
        release.artist_id = item.id;
        release.artist_name = item.name;
        release.image_large = item.image_large;
        release.image_small = item.image_small;
        return release;
    }
}
