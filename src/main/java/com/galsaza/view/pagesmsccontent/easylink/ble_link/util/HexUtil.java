package com.galsaza.view.pagesmsccontent.easylink.ble_link.util;

import android.util.Log;

/**
 * Hexadecimal text for the bytes sent over BLE: lower case, two digits per byte.
 */
public class HexUtil {

    /**
     * Two digits per byte, so an array of n bytes gives 2n characters.
     */
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] data) {
        if (data == null) {
            // Null gives an empty string, as an empty array does.
            return "";
        }
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask drops the sign bits a shifted byte carries: for 0xFF (-1), -1 >> 4 is -1,
            // and & 0x0F gives 15, so "ff".
            hex.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return hex.toString();
    }

    /** Writes the bytes as hex to the debug log. */
    public static void printHex(byte[] data) {
        Log.d("HexUtil", toHexString(data));
    }
}
