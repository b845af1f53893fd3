package com.galsaza.view.pagesmsccontent.radionet.model;

/**
 * Sections of a radio.net station family.
 */
public class RadioSection {
    /**
     * STATIONS is the same string as RadioCategory.STATIONS.
     */
    public static final String STATIONS = "stations";
    public static final String PODCASTS = "podcasts";
    public static final String FAMILY = "family";
}
