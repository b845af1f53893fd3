/*
 * One page of artist search results: the artist items plus the paging numbers limit, offset and
 * total.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import java.util.ArrayList;
import java.util.List;

public class SearchArtistsData extends QobuzBaseItem {
    public List<SearchArtistsItem> mArtistsItemList = new ArrayList<>();
    public int limit;
    public int offset;
    public int total;
}
