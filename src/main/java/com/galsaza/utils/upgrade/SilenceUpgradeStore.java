package com.galsaza.utils.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * The silent-upgrade window ("HH:mm-HH:mm", local time) last chosen for each speaker, by uuid.
 */
public class SilenceUpgradeStore {

    /**
     * The instance holds no state. Every call reads the preferences through the application.
     */
    private static final SilenceUpgradeStore instance = new SilenceUpgradeStore();

    public static SilenceUpgradeStore getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        // One preferences file for all speakers, keyed by uuid.
        return WAApplication.instance.getSharedPreferences("silence_upgrade", Context.MODE_PRIVATE);
    }

    public void saveTime(String time, String uuid) {
        // apply() writes to disk later, but getTime sees the new value at once.
        preferences().edit().putString(uuid, time).apply();
    }

    /**
     * The saved window, or null when none was saved for the speaker.
     */
    public String getTime(String uuid) {
        return preferences().getString(uuid, null);
    }
}
