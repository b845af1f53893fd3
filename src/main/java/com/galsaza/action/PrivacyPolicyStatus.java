package com.galsaza.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * Remembers in private preferences whether the user has accepted the privacy policy; false until
 * savePrivacyPolicyStatus(true) has been stored.
 */
public class PrivacyPolicyStatus {
	final static String PREF_NAME = "privacy_policy";
	final static String ACCEPTED = "privacy_policy_accepted";

	public static void savePrivacyPolicyStatus(boolean accepted) {
		SharedPreferences preferences = WAApplication.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// commit() writes before returning, so a check right after sees the new answer.
		preferences.edit().putBoolean(ACCEPTED, accepted).commit();
	}

	public static boolean getPrivacyPolicyStatus() {
		SharedPreferences preferences = WAApplication.instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The default is false: with nothing stored, including after the data is cleared, the
		// policy counts as not accepted.
		return preferences.getBoolean(ACCEPTED, false);
	}
}
