// Stand-in for the Baidu DuerOS libcore library (not served): logging by class, which can be switched off.
package com.baidu.duer.libcore.util;

import android.util.Log;

public final class ConsoleLogger {
    private static volatile boolean sClosed;

    private ConsoleLogger() {
    }

    /** Switches all logging off (true) or on (false). */
    public static void closeAllLogs(boolean closed) {
        sClosed = closed;
    }

    public static void printDebugInfo(Class<?> owner, String message) {
        if (!sClosed) {
            Log.d(owner.getSimpleName(), String.valueOf(message));
        }
    }

    public static void printInfo(Class<?> owner, String message) {
        if (!sClosed) {
            Log.i(owner.getSimpleName(), String.valueOf(message));
        }
    }

    public static void printErrorInfo(Class<?> owner, String message) {
        if (!sClosed) {
            Log.e(owner.getSimpleName(), String.valueOf(message));
        }
    }

    public static void printException(Class<?> owner, String message, Exception e) {
        if (!sClosed) {
            Log.e(owner.getSimpleName(), String.valueOf(message), e);
        }
    }
}
