package com.zentalia.amazonmusic_library.bean;

/**
 * A past search: its words, the kind of search and when it ran (ms since 1970).
 */
public class PrimeMusicSearchHistoryItem {

    /**
     * These are public fields with no accessors; callers read and write them directly.
     */
    public String searchKey;
    public String searchType;
    public long searchDate;
}
