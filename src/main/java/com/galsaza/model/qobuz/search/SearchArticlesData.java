/*
 * One page of article search results: the article items plus the paging numbers limit, offset and
 * total.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;
import java.util.ArrayList;
import java.util.List;

public class SearchArticlesData extends QobuzBaseItem {
    public List<SearchArticlesItem> mArticlesItemList = new ArrayList<>();
    public int limit;
    public int offset;
    public int total;
}
