/*
 * Holds one artist search result as public fields and turns a result into a new-release item
 * carrying its id, name and title.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

public class SearchArtistsItem extends QobuzBaseItem {
    public String id;
    public String slug;
    public String picture;
    public String albums_count;
    public String name;
    public String favorited_at;
    public int local_type;
    public String title;
    /**
     * This artist, as the artist page (FragQobuzSeeArtist) takes it: artist_id and artist_name.
     */
    public QobuzNewReleasesItem coverReleaseItem(QobuzBaseItem source) {
        // Reads the argument, not this object; another item type fails with ClassCastException. No
        // image link is copied.
        SearchArtistsItem item = (SearchArtistsItem) source;
        QobuzNewReleasesItem release = new QobuzNewReleasesItem();
        release.artist_id = item.id;
        release.title = item.title;
        release.artist_name = item.name;
        return release;
    }
}
