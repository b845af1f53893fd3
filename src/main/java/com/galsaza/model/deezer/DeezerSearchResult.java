package com.galsaza.model.deezer;

import java.util.List;

/**
 * entries has no default and may be null; info and paging start null.
 */
public class DeezerSearchResult {
    public DeezerExtraInfo info = null;
    public List<DeezerEntry> entries;
    public DeezerPageInfo paging = null;

}
