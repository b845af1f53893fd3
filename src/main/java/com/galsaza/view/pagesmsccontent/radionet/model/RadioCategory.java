/*
 * String constants in two groups: lowercase kinds and sort keys used when requesting lists, and
 * uppercase TYPE_ values that match the dataType of parsed items.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

/**
 * Item kinds of radio.net: request kinds and the dataType values of parsed items.
 */
public class RadioCategory {
    public static final String STATION = "station";
    public static final String PODCAST = "podcast";
    public static final String STATIONS = "stations";
    public static final String EDITORS_PICKS = "editorspicks";
    public static final String PODCASTS_MOST_HEARD = "RANK";
    /**
     * Differs from RadioCategory2.alphabetical, which is "STATION_NAME"; podcast and station lists
     * sort by name under different keys.
     */
    public static final String PODCASTS_A_TO_Z = "NAME";
    /**
     * These two are aliases, so bookmark requests use the same kind strings as single stations and
     * podcasts.
     */
    public static final String BookmarkStation = STATION;
    public static final String BookmarkPodcasts = PODCAST;

    public static final String TYPE_STATION = "STATION";
    public static final String TYPE_PODCAST = "PODCAST";
    public static final String TYPE_EPISODE = "EPISODE";
    public static final String TYPE_TEXT = "TEXT";
}
