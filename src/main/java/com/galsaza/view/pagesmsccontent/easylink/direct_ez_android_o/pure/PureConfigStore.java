package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags are kept as strings in one private preferences file; a flag counts as set only when it
 * equals "1".
 */
public class PureConfigStore {

    private static final String CONFIG_FILENAME = "pureconfig";
    private static final String KEY_FIRST_SHOW = "isfirstshow";
    private static final String KEY_FIRST_TIME_TIPS = "isfirsttips";
    private static final String KEY_WIFI_INTERNET_STATE = "wifiInternetState";

    /** Always reports the feature as disabled. */
    public static boolean isFeatureEnabled(Context context) {
        // The context is ignored, so callers always get false whatever is stored.
        return false;
    }

    /** Marks the first show as done. */
    public static void markFirstShowDone(Context context) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_FIRST_SHOW, "1");
        // commit() writes synchronously, so a read right after returns "1" even if the process
        // dies soon after.
        editor.commit();
    }

    /** Returns whether the first show was marked as done. */
    public static boolean isFirstShowDone(Context context) {
        final String sss = context.getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE).getString(KEY_FIRST_SHOW, "");
        // A missing key gives "" and so false; any value other than "1" also counts as not done.
        return sss.equals("1");
    }

    /** Marks the tips as shown. */
    public static void markTipsShown(Context context) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_FIRST_TIME_TIPS, "1");
        // apply() writes in the background; the in-memory value changes at once, but the disk
        // write can be lost if the process is killed.
        editor.apply();
    }

    /** Stores the wifi internet state. */
    public static void saveWifiInternetState(Context context, String value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE).edit();
        // Stored as given; a null value removes the key, and later reads return "".
        editor.putString(KEY_WIFI_INTERNET_STATE, value);
        editor.apply();
    }

    /** Returns the stored wifi internet state, or an empty string. */
    public static String getWifiInternetState(Context context) {
        // Returns "" when nothing was saved, so callers cannot tell "never saved" from a saved
        // empty value.
        return context.getSharedPreferences(CONFIG_FILENAME, Context.MODE_PRIVATE).getString(KEY_WIFI_INTERNET_STATE, "");
    }
}
