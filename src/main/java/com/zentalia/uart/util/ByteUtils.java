package com.zentalia.uart.util;

/**
 * Byte helpers of the device libraries: the little-endian integers of the pass-through frame
 * header, and the byte forms used by the BLE Wi-Fi payload.
 */
public class ByteUtils {

    /** The 32 bits of value as an unsigned number. */
    public static long encode(int value) {
        // The mask keeps the sign bit from spreading: -1 gives 4294967295.
        return value & 0xFFFFFFFFL;
    }

    /** Lower-case hexadecimal, two digits per byte. */
    public static String encode(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // b >> 4 sign-extends negative bytes, and & 0xF keeps just the nibble. (byte) 0xAB
            // gives "ab", and an empty array gives "".
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /** Writes value at offset, least significant byte first. */
    public static void writeInt(byte[] buffer, int offset, int value) {
        // Needs offset + 4 <= buffer.length, or it throws part-way. 0x12345678 is written as 78 56
        // 34 12.
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    /** Reads the int written by writeInt at offset. */
    public static int readInt(byte[] buffer, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // & 0xFF stops bytes of 0x80 and above from sign-extending over the higher bits.
            value |= (buffer[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    /** Reverses the order of the bytes in place. */
    public static void reverse(byte[] bytes) {
        // Empty and one-byte arrays are left unchanged.
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }
}
