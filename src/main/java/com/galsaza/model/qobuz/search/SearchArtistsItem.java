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
    public QobuzNewReleasesItem coverReleaseItem(SearchArtistsItem arg0) { return null; }
}
