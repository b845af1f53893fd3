package com.galsaza.utils;

import java.util.Locale;

/**
 * The phone's language for web requests.
 */
public class LanguageUtils {

    /**
     * The current language as an IETF tag for Accept-Language, e.g. "en-GB".
     */
    public static String getLanguageTag() {
        // Read at call time, so a language change shows on the next request.
        return Locale.getDefault().toLanguageTag();
    }
}
