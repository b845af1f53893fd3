// Part of the replacement of the soft-AP setup library of the speaker maker (not served): its log.
package com.calvato;

import android.util.Log;

public class SdkLog {
    private static final String TAG = "SoftApSetup";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
