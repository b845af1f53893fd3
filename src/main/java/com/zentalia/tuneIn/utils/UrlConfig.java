package com.zentalia.tuneIn.utils;

/**
 * Addresses of the TuneIn API. The host is read from the system property "tunein.api.url";
 * the URLs end in a query so that common parameters can follow as "&name=value".
 */
public class UrlConfig {

    /**
     * Read once when the class loads. Setting the property afterwards does not change any of these
     * URLs.
     */
    private static final String BASE = System.getProperty("tunein.api.url", "https://api.tunein.com");

    /**
     * The fields are not final, so code may replace a URL at runtime.
     */
    public static String refreshUrl = BASE + "/token";
    public static String categoriesRootUrl = BASE + "/categories?formats=mp3,aac";
    public static String followsUrl = BASE + "/profiles/me/follows?formats=mp3,aac";
    /** %s: guide id of the program to follow. */
    public static String favoritesUrl = BASE + "/profiles/me/follows/%s/favorite?formats=mp3,aac";
    /** %s: profile id. */
    public static String profileMediaUrl = BASE + "/profiles/%s/contents?formats=mp3,aac";
    /** %s: whether to include stations, %s: query. */
    public static String profilesSearchUrl = BASE + "/profiles?fullTextSearch=%s&query=%s";

    /** The sign-in page; it redirects to tunein:// with a "code" or "error=access_denied". */
    public static String getAlexaAuthUrl() {
        // Unlike BASE, the sign-in host property is read again on every call.
        return System.getProperty("tunein.auth.url", "https://tunein.com/oauth/authorize")
                + "?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=tunein://auth";
    }
}
