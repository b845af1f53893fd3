package com.zentalia.common.log;

import android.util.Log;

/**
 * Logcat output of the device libraries.
 */
public class LinkLog {

    /**
     * Every message goes out at info level.
     */
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
