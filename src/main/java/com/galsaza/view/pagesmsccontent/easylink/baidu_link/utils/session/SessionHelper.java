/*
 * Static helpers that keep a uid in a private preferences file of the application and check
 * whether device location is on.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.galsaza.app.WAApplication;

public class SessionHelper {

    public static void saveUid(String uid) {
        UidPrefs.saveUid(uid);
    }

    public static void clearUid(String uid) {
        UidPrefs.removeUid(uid);
    }

    /**
     * check location is enabled or not.
     */
    public static boolean isLocationEnabled(Context context) {
        // Both providers are queried, and the result is true if either the network or the GPS
        // provider is enabled.
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProviderEnabled =
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProviderEnabled =
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return networkProviderEnabled || gpsProviderEnabled;

    }

    /**
     * 存储 dumiUid
     */
    private static class UidPrefs {

        /**
         * Opened when UidPrefs is first used, so WAApplication.instance must already be set by
         * then.
         */
        final static SharedPreferences prefs = WAApplication.instance.getSharedPreferences("Baidu_sharePreferences_OauthLogin_dumiUid", Context.MODE_PRIVATE);

        /**
         * Always writes the same fixed key, so each save replaces the previous uid. commit writes
         * synchronously on the calling thread.
         */
        public static void saveUid(String uid) {
            SharedPreferences.Editor emailEditor = prefs.edit();
            emailEditor.putString("Baidu_dumiUid_", uid);
            emailEditor.commit();
        }

        public static void removeUid(String uid) {
            SharedPreferences.Editor emailEditor = prefs.edit();
            emailEditor.remove(uid);
            emailEditor.commit();
        }
    }

}
