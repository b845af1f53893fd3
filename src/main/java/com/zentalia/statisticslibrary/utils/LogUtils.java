/*
 * Static wrappers that pass a tag and a message straight to android.util.Log at debug, info or
 * error level.
 */
package com.zentalia.statisticslibrary.utils;

import android.util.Log;

/**
 * Logcat output of the statistics library.
 */
public class LogUtils {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
