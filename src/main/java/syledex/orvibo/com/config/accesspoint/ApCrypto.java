/*
 * Byte and string helpers for the access-point packet format: encryption through Security, CRC32
 * as fixed-width hex, hex conversion, big-endian length reads and quote stripping.
 */
package syledex.orvibo.com.config.accesspoint;

import syledex.orvibo.com.securitylibrary.Security;

import java.util.Locale;
import java.util.zip.CRC32;

public class ApCrypto {

    /**
     * Returns null instead of throwing when Security fails, so callers check for null; decrypt
     * behaves the same way.
     */
    public static byte[] encrypt(byte[] data) {
        byte[] result = null;
        try {
            result = Security.encrypt(data, "", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] decrypt(byte[] data) {
        byte[] result = null;
        try {
            result = Security.decrypt(data, "", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String crc32Hex(byte[] data) {
        String result = null;
        if (data == null) {
            return result;
        }
        CRC32 CRC32s = new CRC32();
        CRC32s.update(data);
        // Left-pads to eight uppercase hex digits, e.g. a CRC of 0x1A2B becomes "00001A2B",
        // matching the four CRC bytes in the header.
        result = Long.toHexString(CRC32s.getValue()).toUpperCase();
        StringBuilder sb = new StringBuilder();
        int size = 8 - result.length();
        for (int i = 0; i < size; i++) {
            sb.append("0");
        }
        result = sb.append(result).toString();
        return result;
    }

    public synchronized static String stripQuotes(String value) {
        if (value == null) {
            return null;
        }
        int length = value.length();
        // Strips one pair of surrounding double quotes; a lone quote character or text quoted on
        // one side only comes back unchanged.
        if ((length > 1) && (value.charAt(0) == '\"')
                && (value.charAt(length - 1) == '\"')) {
            return value.substring(1, length - 1);
        }
        return value;
    }

    public static int readUnsignedShort(byte[] data, int offset) {
        int result = 0;
        // Big-endian: bytes 0x01 and 0x2C at offset and offset+1 give 300; the masks keep the
        // result between 0 and 65535.
        result = (data[offset] << 8) & 0xFF00 | (data[offset + 1] << 0) & 0xFF;
        return result;
    }


    public static String toHexString(byte[] data) {
        StringBuilder stringbuilder = new StringBuilder("");
        // Null or empty input gives null, not an empty string; each byte becomes two uppercase
        // digits, e.g. 0x0F gives "0F".
        if (data == null || data.length <= 0) {
            return null;
        } else {
            for (int i = 0; i < data.length; i++) {
                int v = data[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringbuilder.append(0);
                }
                stringbuilder.append(hv);
            }
        }
        return stringbuilder.toString().toUpperCase();
    }

    public static String hexSlice(byte[] byteArray, int s, int e) {
        // The third argument is a byte count, not an end index: e bytes are copied starting at s.
        byte[] newByte = new byte[e];
        System.arraycopy(byteArray, s, newByte, 0, e);
        return toHexString(newByte);
    }


    private static byte hexValue(char ch) {
        // Any character outside the uppercase digit table maps to -1.
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] decoded;
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase(Locale.getDefault());
        // An odd-length string drops its last character, e.g. "0a1" gives the single byte 0x0A.
        int size = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        decoded = new byte[size];
        for (int i = 0; i < size; i++) {
            int pos = i * 2;
            decoded[i] = (byte) ((hexValue(hexChars[pos]) << 4) | (hexValue(hexChars[pos + 1])));
        }
        return decoded;
    }

}
