/*
 * Returns a byte's unsigned value, so (byte) -1 becomes 255.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.util;

public class ByteUtil {

    public static int toUnsigned(byte b) {
        int value = b;
        value = (value << 24) >>> 24;

        return value;
    }
}
