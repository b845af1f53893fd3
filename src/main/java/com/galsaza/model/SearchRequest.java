package com.galsaza.model;

/**
 * One entry of a service's search history: the words searched, when (milliseconds) and in which
 * search page (the type).
 */
public class SearchRequest {
    public String keyword;
    /**
     * Milliseconds. A larger value means a newer search.
     */
    public long timestamp;
    public String searchType;
}
