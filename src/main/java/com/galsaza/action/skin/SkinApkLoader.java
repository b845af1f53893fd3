/*
 * Loads the resources of a skin APK stored on the device on a background thread and reports the
 * outcome through SkinLoadListener. onStart fires before the work begins. The background step
 * reads the archive's package name and points a new AssetManager at the APK through the reflective
 * addAssetPath call. It then wraps that AssetManager in a Resources that uses the app's display
 * metrics and configuration, and delivery sends a non-null result to onLoaded and null to onError.
 */
package com.galsaza.action.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.lang.reflect.Method;

/**
 * 
 * 从本地加载指定的APK包中的资源
 * 
 */
public class SkinApkLoader {

	public static interface SkinLoadListener {

		public void onStart();

		public void onLoaded(String path, Resources resource, String packName);

		public void onError();
	}

	public static void loadSkinApk(final Context context, final String apkPath,
			final SkinLoadListener listener) {

		AsyncTask<String, Integer, Resources> task = new AsyncTask<String, Integer, Resources>() {

			// Set in the background step and read in deliverResult; AsyncTask runs onPostExecute
			// after doInBackground, so the value is in place before onLoaded uses it.
			private String packageName = null;

			protected Resources doInBackground(String... params) {
				return loadResources(params);
			}

			protected void onPostExecute(Resources resources) {
				deliverResult(resources);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				if (listener != null)
					listener.onStart();
			}

			protected Resources loadResources(String... params) {
				Resources resources = null;
				try {
					if (params.length == 1) {
						String dexPath = params[0];
						PackageInfo packageArchiveInfo = context
								.getPackageManager().getPackageArchiveInfo(
										dexPath, PackageManager.GET_ACTIVITIES);
						packageName = packageArchiveInfo.packageName;

						AssetManager assetManager = AssetManager.class
								.newInstance();

						Method addAssetPath = assetManager.getClass()
								.getMethod("addAssetPath", String.class);
						addAssetPath.invoke(assetManager, dexPath);

						Resources superRes = context.getResources();
						resources = new Resources(assetManager,
								superRes.getDisplayMetrics(),
								superRes.getConfiguration());
					}
				} catch (Exception e) {
				}
				// Any exception above, or a call with other than one path, leaves this null, and
				// deliverResult turns that into onError.
				return resources;
			}

			protected void deliverResult(Resources resources) {
				super.onPostExecute(resources);
				if (listener != null) {
					if (resources != null) {
						listener.onLoaded(apkPath, resources, packageName);
					} else {
						listener.onError();
					}
				}
			}
		};
		task.execute(apkPath);
	}

}
