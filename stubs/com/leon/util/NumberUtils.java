// Replacement of the number helper of the voice assistant SDK (not served).
package com.leon.util;

public class NumberUtils {

    /**
     * True when text is non-empty and every character is a decimal digit.
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
