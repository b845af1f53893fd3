// Stand-in for the BroadLink device/cloud SDK (not served): LogUtil, error log lines.
package cn.com.broadlink.base;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void error(String msg) {
        Log.e("BLSdk", String.valueOf(msg));
    }
}
