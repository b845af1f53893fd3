package com.zentalia.amazonmusic_library.utils;

/**
 * Values shared by the Prime Music pages: the container id the pages live in, the speaker's id,
 * the keyword part of search URLs and the kind under which searches are kept.
 */
public class Constants {

    /**
     * Stays 0 until the app sets the id of the container the pages are placed in.
     */
    public static int framid = 0;
    public static String DEVICEUUID = "";
    public static String KEYWORDS = "";
    public static String SearchType = "prime_music";
}
