package com.galsaza.action.douban;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * The Douban user name and password last signed in with, kept to fill the sign-in form.
 */
public class DoubanSessionManager {

    private static SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences("douban_session", Context.MODE_PRIVATE);
    }

    /** {user name, password}; an entry is null when none is stored. */
    public static String[] getCredentials() {
        // The array always has two entries; a missing one is null.
        return new String[]{prefs().getString("username", null), prefs().getString("password", null)};
    }

    public static void saveCredentials(String userName, String password) {
        prefs().edit().putString("username", userName).putString("password", password).apply();
    }

    public static void clearSession() {
        // This removes every key of the "douban_session" file, not only the two written above.
        prefs().edit().clear().apply();
    }
}
