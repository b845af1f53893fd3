package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * Remembers in private preferences whether the app runs for the first time: true until
 * saveAppRunFirstStatus(false) has been stored.
 */
public class AppFirstTimeSessions {
	final static String PREF_NAME = "app_first_time";
	final static String APP_RUN_FIRST = "app_run_first";

	public static void saveAppRunFirstStatus(boolean first) {
		SharedPreferences preferences = WAApplication.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// commit() writes before returning, so a read right after sees the value. On the main
		// thread it waits for the disk.
		preferences.edit().putBoolean(APP_RUN_FIRST, first).commit();
	}

	public static boolean getAppRunFirstStatus() {
		SharedPreferences preferences = WAApplication.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The default is true, so nothing stored (e.g. after the data is cleared) counts as a
		// first run.
		return preferences.getBoolean(APP_RUN_FIRST, true);
	}
}
