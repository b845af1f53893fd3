// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): big-endian reads from byte arrays.
package oicq.wlogin_sdk.tools;

import android.util.Log;

public final class ByteUtil {

    private ByteUtil() {
    }

    public static byte readByte(byte[] data, int pos) {
        return data[pos];
    }

    /** Two bytes as an unsigned value, 0..65535. */
    public static int readShort(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
    }

    public static int readInt(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8)
                | (data[pos + 3] & 0xff);
    }

    public static long readLong(byte[] data, int pos) {
        return ((long) readInt(data, pos) << 32) | (readInt(data, pos + 4) & 0xffffffffL);
    }

    public static void log(String message, String uin) {
        Log.i("wlogin", message + (uin == null || uin.isEmpty() ? "" : " uin=" + uin));
    }
}
