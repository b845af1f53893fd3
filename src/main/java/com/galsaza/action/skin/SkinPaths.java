package com.galsaza.action.skin;

import android.content.res.Resources;
import android.os.Environment;

/**
 * Where the skin packages (skin_black.apk, skin_violet.apk, skin_white.apk) are kept, and the
 * skin now applied: the resources loaded from its package and the package name.
 */
public class SkinPaths {
	/**
	 * Built once, when the class loads; the trailing "/" lets a package file name such as
	 * skin_black.apk be appended directly.
	 */
	public static String dir = Environment.getExternalStorageDirectory().getPath() + "/skin/";

	private Resources skinResources;
	private String skinPackageName;

	public void setSkinResources(Resources skinResources) {
		this.skinResources = skinResources;
	}

	public void setSkinPackageName(String skinPackageName) {
		this.skinPackageName = skinPackageName;
	}
}
