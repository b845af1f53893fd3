package com.galsaza.utils;

/**
 * Checks of text that the user types.
 */
public class InputValidator {

    /**
     * A Wi-Fi (WPA) password: 8 to 63 characters.
     */
    public static boolean isValidPassword(String password) {
        // Length counts UTF-16 chars: 8 passes, 64 fails.
        return password != null && password.length() >= 8 && password.length() <= 63;
    }

    /**
     * Text that is not empty once surrounding white space is removed.
     */
    public static boolean isValidLength(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * A name of letters (Chinese characters included), digits and underscores only.
     */
    public static boolean isChineseText(String text) {
        // The range covers the common CJK ideographs; empty text fails because of the +.
        return text != null && text.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]+");
    }
}
