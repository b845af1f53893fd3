/*
 * Sort keys for list requests; several names are aliases of the same value.
 */
package com.galsaza.view.pagesmsccontent.radionet.model;

/**
 * Sort orders of radio.net list requests.
 */
public class RadioCategory2 {
    /**
     * DEFAULT, PODCASTS and mostHeard all resolve to "RANK", so the default order is the
     * most-heard order.
     */
    public static final String DEFAULT = "RANK";
    public static final String PODCASTS = RadioCategory.PODCASTS_MOST_HEARD;
    public static final String mostHeard = "RANK";
    public static final String alphabetical = "STATION_NAME";
    public static final String alphabeticalKey = alphabetical;
    public static final String byName = alphabetical;
    public static final String byCountry = "COUNTRY";
    public static final String countryKey = byCountry;
}
