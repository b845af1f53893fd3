package com.galsaza.utils;

import com.calvato.WifiUtils;

import java.nio.charset.StandardCharsets;

/**
 * Hexadecimal text: the speaker sends network names (SSIDs) hex encoded, as the UTF-8 bytes of the
 * name.
 */
public class ByteStringUtils {

    /**
     * Decodes hex encoded UTF-8 text, e.g. "4d7957694669" gives "MyWiFi". A string that is not hex
     * (odd length or other characters), such as a name already in plain text, comes back unchanged.
     */
    public static String hexToText(String hex) {
        // Odd-length text cannot be hex byte pairs. Null also comes back as is.
        if (hex == null || hex.length() % 2 != 0) {
            return hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit gives -1 for a non-hex character and accepts upper and lower case.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return hex;
            }
            // For example, '4' and 'd' give 4 << 4 | 13 = 0x4d = 77.
            bytes[i] = (byte) ((high << 4) | low);
        }
        // Invalid UTF-8 becomes replacement characters instead of failing. A plain name made only
        // of hex characters, such as "cafe", is decoded too.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Lower-case hexadecimal, two digits per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        return WifiUtils.bytesToHex(bytes);
    }

    /**
     * The hexadecimal form of the text's UTF-8 bytes.
     */
    public static String bytesToHex(String text) {
        // A null text throws NullPointerException.
        return bytesToHex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * True for a non-empty string of decimal digits.
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // isDigit accepts any Unicode decimal digit, not only 0-9.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
