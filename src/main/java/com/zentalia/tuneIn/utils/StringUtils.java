package com.zentalia.tuneIn.utils;

/**
 * String helpers of the TuneIn pages.
 */
public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
