package com.galsaza.model.deezer;

/**
 * Paging defaults start at index 0 with twenty entries per page.
 */
public class DeezerPageInfo {
    public int startIndex = 0;
    public int pageSize = 20;
    public int total = 0;
}
