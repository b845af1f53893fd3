package com.galsaza.model.deezer;

/**
 * Paging defaults start at index 0 with twenty entries per page.
 * next (or nextUrl) is the url of the following page, blank on the last one; size and limit are
 * the number of entries a page holds.
 */
public class DeezerPageInfo {
    public int startIndex = 0;
    public int pageSize = 20;
    public int total = 0;
    public String next;
    public String nextUrl;
    public int size;
    public int limit;
}
