// Stand-in for the BroadLink device/cloud SDK (not served): SdkLog, the SDK log.
package cn.com.broadlink.base;

import android.util.Log;

/** The SDK log, written to android.util.Log at or above the set level. */
public final class SdkLog {
    private static final String TAG = "BLSdk";
    private static volatile int sLevel = Log.INFO;

    private SdkLog() {
    }

    /** The lowest android.util.Log priority that is written. */
    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void debug(String msg) {
        if (sLevel <= Log.DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (sLevel <= Log.INFO) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void error(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
