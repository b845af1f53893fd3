package com.zentalia.amazonmusic_library.utils;

/**
 * Whether a page load replaces the list (Refresh) or appends to it (LoadMore).
 */
public enum LoadType {
    /**
     * Refresh drops every page loaded so far. LoadMore keeps them.
     */
    Refresh,
    LoadMore
}
