package com.galsaza.model.deezer;

import java.util.List;

/**
 * entries has no default and may be null; info and paging start null.
 * A page of entries as the pages read it: items (or list) holds the entries, next is the entry
 * whose url loads the following page, paging and pageInfo give the next url and the page size.
 */
public class DeezerSearchResult {
    public DeezerExtraInfo info = null;
    public List<DeezerEntry> entries;
    public DeezerPageInfo paging = null;
    public List<DeezerEntry> items;
    public List<DeezerEntry> list;
    public DeezerEntry next;
    public DeezerPageInfo pageInfo;

}
