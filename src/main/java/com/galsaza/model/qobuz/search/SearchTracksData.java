/*
 * One page of track search results: the track items plus the paging numbers limit, offset and
 * total.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import java.util.ArrayList;
import java.util.List;

public class SearchTracksData extends QobuzBaseItem {
    public List<SearchTracksItem> mTracksItemList = new ArrayList<>();
    public int limit;
    public int offset;
    public int total;
}
