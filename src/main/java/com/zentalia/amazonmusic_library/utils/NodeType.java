package com.zentalia.amazonmusic_library.utils;

/**
 * The kinds of node of the Prime Music catalogue: lists of nodes, song sets, song lists, songs,
 * stations, the last level, "see more" links and search results.
 */
public enum NodeType {
    /**
     * Renaming a constant changes name() and valueOf(), which use these exact spellings.
     */
    ListNode,
    SongSet,
    SongList,
    Songs,
    SongStation,
    LastNode,
    see_more,
    tracks_see_more,
    stations_seemore,
    catalog_tracks_search,
    library_tracks_search,
    stations_search
}
