/*
 * Logs a message after a separator line with the same tag, at info or error level. Two methods use
 * the tag SkinLoader, and logErrorWithTag takes the tag from the caller.
 */
package cn.zalsabex.util;

import android.util.Log;

public class SkinLog {

    public static void logInfo(String value) {
        Log.i("SkinLoader", "________________________________________________________");
        Log.i("SkinLoader", value);
    }

    public static void logError(String value) {
        Log.e("SkinLoader", "________________________________________________________");
        Log.e("SkinLoader", value);
    }

    public static void logErrorWithTag(String tag, String value) {
        Log.e(tag, "________________________________________________________");
        Log.e(tag, value);
    }
}
