// Stand-in for the BroadLink device/cloud SDK (not served): ExceptionLogger, exceptions to the log.
package cn.com.broadlink.base;

import android.util.Log;

public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    public static void log(Exception e) {
        Log.e("BLSdk", String.valueOf(e), e);
    }
}
