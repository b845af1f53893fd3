/*
 * Persists skin settings in one private SharedPreferences file reached through the application
 * instance. It keeps the selected skin type, the path and package name of the loaded skin, and
 * whether the skin APKs have been copied. Each setter writes one key and commits, and each getter
 * reads it back with a default. getSkinPath maps a skin type to an APK file under SkinPaths.dir.
 */
package com.galsaza.action.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galsaza.app.WAApplication;

import java.io.Serializable;

public class SkinColorSessions implements Serializable {

	public static WAApplication getContext() {
		return WAApplication.instance;
	}

	// 加载皮肤包的路径
	final static String skin_sharedPref = "skin_sharedPref";
	final static String SKIN_PACK_NAME = "skin_packname";
	final static String SKIN_DIR_PATH = "skin_path";

	// 标志是否复制过包
	public static String APK_COPY_STATES = "apk_copy_states";

	final static String CURR_SKIN_TYPE = "skin_type";

	/**
	 * Only types 0, 1 and 2 map to a file; any other value, for example 3, returns null.
	 */
	public static String getSkinPath(int skinType) {
		String path = null;
		if (skinType == 0) {
			path = SkinPaths.dir + "skin_black.apk";
		} else if (skinType == 1) {
			path = SkinPaths.dir + "skin_violet.apk";
		} else if (skinType == 2) {
			path = SkinPaths.dir + "skin_white.apk";
		}
		return path;
	}

	public static void saveApkCopyStates(boolean bCopied) {
		SharedPreferences preferences = getContext().getSharedPreferences(
				skin_sharedPref, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		editor.putBoolean(APK_COPY_STATES, bCopied);
		// commit writes before returning, so a getter called right after sees the new value.
		editor.commit();
	}

	public static boolean getApkCopyStates() {
		SharedPreferences preferences = getContext().getSharedPreferences(
				skin_sharedPref, Context.MODE_PRIVATE);
		// Defaults to false, so before the first save the APKs count as not copied.
		boolean b = preferences.getBoolean(APK_COPY_STATES, false);
		return b;
	}

	public static void saveSkinType(int type) {
		SharedPreferences preferences = getContext().getSharedPreferences(
				skin_sharedPref, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(CURR_SKIN_TYPE, type);
		editor.commit();
	}

	public static int getSkinType() {
		SharedPreferences preferences = getContext().getSharedPreferences(
				skin_sharedPref, Context.MODE_PRIVATE);
		// Defaults to 0 when nothing is saved, which getSkinPath maps to skin_black.apk.
		int type = preferences.getInt(CURR_SKIN_TYPE, 0);
		return type;
	}

	public static void saveSkinResourcePath(String strSkinPath) {
		SharedPreferences preferences = getContext().getSharedPreferences(
				skin_sharedPref, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(SKIN_DIR_PATH, strSkinPath);
		editor.commit();
	}

	public static void saveSkinPackName(String packName) {
		SharedPreferences preferences = getContext().getSharedPreferences(
				skin_sharedPref, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(SKIN_PACK_NAME, packName);
		editor.commit();
	}

	public static String getSkinPackName() {
		SharedPreferences preferences = getContext().getSharedPreferences(
				skin_sharedPref, Context.MODE_PRIVATE);
		// Returns an empty string until saveSkinPackName has run.
		String str = preferences.getString(SKIN_PACK_NAME, "");
		return str;
	}

	public static String getSkinResourcePath() {
		SharedPreferences preferences = getContext().getSharedPreferences(
				skin_sharedPref, Context.MODE_PRIVATE);
		String str = preferences.getString(SKIN_DIR_PATH, "");
		return str;
	}
}
