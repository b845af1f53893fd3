// Stand-in for the BroadLink device/cloud SDK (not served): EncodeUtils, Base64 text.
package cn.com.broadlink.base;

import android.util.Base64;

public final class EncodeUtils {

    private EncodeUtils() {
    }

    /** The bytes as Base64 text. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
