// Stand-in for the Tencent crash-report SDK (not served): there is no report server, so nothing is
// uploaded; caught exceptions are written to the log and counted while reporting is enabled.
package com.tencent.feedback.eup;

import android.content.Context;
import android.util.Log;

public final class CrashReport {
    private static final String TAG = "CrashReport";
    private static final CrashStrategy STRATEGY = new CrashStrategy();
    private static volatile boolean sEnabled;
    private static volatile boolean sLogEnabled;
    private static volatile String sUserId;
    private static int sExceptionCount;

    private CrashReport() {
    }

    /** Upload limits; kept, though nothing is uploaded. */
    public static final class CrashStrategy {
        private volatile int maxUploadNumGprs;

        public void setMaxUploadNum_GPRS(int max) {
            maxUploadNumGprs = max;
        }
    }

    public static void initCrashReport(Context context, CrashHandleListener listener, Object upload, boolean isDebug,
            Object strategy) {
        sLogEnabled = isDebug;
    }

    public static void setCrashReportAble(boolean enabled) {
        sEnabled = enabled;
    }

    public static void setLogAble(boolean enabled, boolean verbose) {
        sLogEnabled = enabled;
    }

    public static CrashStrategy getCrashRuntimeStrategy() {
        return STRATEGY;
    }

    public static void setUserId(Context context, String userId) {
        sUserId = userId;
    }

    /** The number of exceptions handled in this process while reporting was enabled. */
    public static synchronized int countExceptionDatas(Context context) {
        return sExceptionCount;
    }

    public static void handleCatchException(Thread thread, Throwable exception, String message, byte[] extra) {
        if (!sEnabled) {
            return;
        }
        synchronized (CrashReport.class) {
            sExceptionCount++;
        }
        if (sLogEnabled) {
            Log.w(TAG, String.valueOf(message), exception);
        }
    }
}
