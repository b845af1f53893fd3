/*
 * Static string and byte helpers: MD5 digests, hex encoding and decoding, lenient int parsing,
 * trimming of ordinary and non-breaking spaces, emptiness checks, and a segment-wise version
 * comparison. No method writes shared state; the only shared data is the lowercase hexDigits table
 * that toHexString reads.
 */
package com.tencent.tms.remote.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

public class StringUtil {
    /**
     * Lowercase table used by toHexString; byteArrayToHex uses its own uppercase table, so the two
     * encoders differ in letter case.
     */
    private static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String stringMD5(String text) {
        String str = null;
        try {
            // The text is encoded with the platform default charset before hashing, and the digest
            // comes back as 32 uppercase hex characters; null is returned only if MD5 is
            // unavailable.
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(text.getBytes());
            str = byteArrayToHex(messagedigest.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return str;
    }

    private static String byteArrayToHex(byte[] byteArray) {
        int j = 0;
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] resultCharArray = new char[(byteArray.length * 2)];
        for (byte b : byteArray) {
            int j2 = j + 1;
            // The byte is sign-extended to int before the shift, so masking with 15 is what keeps
            // only the high nibble; for b = -1 this gives 15, the low nibble also gives 15, and
            // "FF" is written.
            resultCharArray[j] = hexDigits[(b >>> 4) & 15];
            j = j2 + 1;
            resultCharArray[j2] = hexDigits[b & 15];
        }
        return new String(resultCharArray);
    }

    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            // Any parse failure yields -1, which cannot be told apart from a real "-1" input.
            return -1;
        }
    }

    public static byte[] hexStringToByte(String hex) {
        // Null, empty and odd-length input give null; a pair that is not valid hex makes
        // Integer.parseInt throw.
        if (hex == null || hex.equals("") || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bts = new byte[(hex.length() / 2)];
        for (int i = 0; i < hex.length(); i += 2) {
            // Each two-character pair becomes one byte, e.g. "0aFF" gives 0x0A, then 0xFF stored
            // as -1.
            bts[i / 2] = (byte) (Integer.parseInt(hex.substring(i, i + 2), 16) & 255);
        }
        return bts;
    }

    public static String toHexString(byte[] data) {
        if (data == null || data.length == 0) {
            // Null or empty input gives null, not an empty string.
            return null;
        }
        int byteLen = data.length;
        char[] out = new char[(byteLen * 2)];
        int ptr = 0;
        int i = 0;
        while (i < byteLen) {
            int ptr2 = ptr + 1;
            out[ptr] = hexDigits[(data[i] >>> 4) & 15];
            ptr = ptr2 + 1;
            out[ptr2] = hexDigits[data[i] & 15];
            i++;
        }
        return new String(out);
    }

    public static String trim(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        int last = str.length() - 1;
        int st = 0;
        // Only space and non-breaking space (160) are stripped, while tabs and newlines stay. For
        // an all-space string st moves past last, the end loop never runs, and the result is
        // empty.
        while (st <= last && isSpace(str.charAt(st))) {
            st++;
        }
        int end = last;
        while (end > st && isSpace(str.charAt(end))) {
            end--;
        }
        // When nothing was stripped, the same instance is returned.
        return (st != 0 || end != last) ? str.substring(st, end + 1) : str;
    }

    public static boolean isEmpty(String src) {
        return src == null || src.length() == 0;
    }

    private static boolean isSpace(char ch) {
        return ch == ' ' || ch == 160;
    }

    public static boolean isEmpty(Object[] src) {
        return src == null || src.length == 0;
    }

    public static boolean isEmpty(Collection<?> col) {
        return col == null || col.size() == 0;
    }

    public static boolean hasNotAscII(String str) {
        int size = str.length();
        boolean onlyascii = false;
        for (int i = 0; i < size; i++) {
            char c = str.charAt(i);
            // Returns true as soon as a character above 255 appears; characters 128 to 255 do not
            // count.
            if (c > 255) {
                onlyascii = true;
                break;
            }
        }
        return onlyascii;
    }

    // Compares version-like strings segment by segment; numeric segments compare by value, then lexically.
    public static int compare(String left, String right) {
        if (left == null && right == null) {
            return 0;
        }
        if (left == null) {
            return -1;
        }
        if (right == null) {
            return 1;
        }
        String[] leftParts = left.split("[^a-zA-Z0-9]+");
        String[] rightParts = right.split("[^a-zA-Z0-9]+");
        int min = Math.min(leftParts.length, rightParts.length);
        // Running to min inclusive lets the exhausted side be detected: "1.0" against "1.0.1"
        // reaches i = 2 with the left side used up and returns -1.
        for (int i = 0; i <= min; i++) {
            if (i == leftParts.length) {
                return i == rightParts.length ? 0 : -1;
            }
            if (i == rightParts.length) {
                return 1;
            }
            // A non-numeric segment stays at MAX_VALUE, so it sorts after any numeric one, and two
            // non-numeric segments fall through to the lexical compare. For example, "1.10"
            // against "1.9" returns 10 - 9 = 1.
            int leftNum = Integer.MAX_VALUE;
            try {
                leftNum = Integer.parseInt(leftParts[i]);
            } catch (Exception e) {
            }
            int rightNum = Integer.MAX_VALUE;
            try {
                rightNum = Integer.parseInt(rightParts[i]);
            } catch (Exception e) {
            }
            if (leftNum != rightNum) {
                return leftNum - rightNum;
            }
            // Equal numbers can still differ as text, e.g. "0" against "00" returns a negative
            // value.
            int cmp = leftParts[i].compareTo(rightParts[i]);
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }
}
