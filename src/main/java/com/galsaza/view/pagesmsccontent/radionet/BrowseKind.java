package com.galsaza.view.pagesmsccontent.radionet;

/**
 * The radio.net category kinds a browse page lists.
 */
public class BrowseKind {
    /**
     * Each value is sent as the "category" of getcategories and becomes the key of the answer.
     */
    public static final String GENRES = "_genre";
    public static final String TOPICS = "_topic";
    public static final String LANGUAGES = "_language";
    public static final String COUNTRIES = "_country";
    public static final String CITIES = "_city";

    /** The kind whose see-all page has the "A-Z" and "by country" tabs. */
    public static final String countryTabs = CITIES;
    /** The kind listed on the "by country" tab. */
    public static final String country = COUNTRIES;

    /** A parent kind whose country lookup goes to {@link #aliasTargetId} instead. */
    public static final String aliasId = CITIES;
    /**
     * Both aliases point at the same constants as the tab kinds, so changing CITIES or COUNTRIES
     * moves them too.
     */
    public static final String aliasTargetId = COUNTRIES;
}
