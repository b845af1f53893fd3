package com.galsaza.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Wi-Fi passwords the user has typed, kept in private preferences under the network's SSID
 * exactly as the caller gives it (quoted or not), so the setup pages can fill them in again.
 */
public class PasswordStore {
    private static final String PREF_NAME = "wifi_passwords";

    private final SharedPreferences preferences;

    public PasswordStore(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The password saved for this SSID, or null when none was saved.
     */
    public String getPassword(String ssid) {
        return preferences.getString(ssid, null);
    }

    /**
     * A null password removes the SSID's entry, as putString(key, null) does.
     */
    public void savePassword(String ssid, String password) {
        // commit() writes on the calling thread before returning.
        preferences.edit().putString(ssid, password).commit();
    }
}
