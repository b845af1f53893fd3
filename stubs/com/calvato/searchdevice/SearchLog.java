// Part of the replacement of the soft-AP setup library of the speaker maker (not served): the log
// of its device search.
package com.calvato.searchdevice;

import android.util.Log;

public class SearchLog {
    private static final String TAG = "SoftApSearch";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
