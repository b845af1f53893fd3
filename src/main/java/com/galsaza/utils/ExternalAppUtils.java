/*
 * Holds small platform helpers: a prefix test on device id strings, a GPS setting check through
 * LocationManager, and a launcher that opens the com.spotify.music app or, when it is not
 * installed, its store page.
 */
package com.galsaza.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

import com.galsaza.app.WAApplication;

import java.util.List;

public class ExternalAppUtils {

    /**
     * Matches case-sensitively against a fixed set of prefixes; a null id throws
     * NullPointerException.
     */
    public static boolean isKnownDeviceId(String deviceId) {
        return deviceId.startsWith("FF31F004")
            || deviceId.startsWith("FF310018")
            || deviceId.startsWith("FF310003")
            || deviceId.startsWith("FF310011")
            || deviceId.startsWith("FF310012")
            || deviceId.startsWith("FF31F005")
            || deviceId.startsWith("FF31A")
            || deviceId.startsWith("FF28A");
    }

    // true when GPS is enabled, or when there is no GPS provider to check
    public static boolean isGpsEnabled(Context context) {
        // Starts true, which is also the answer when the location service or its provider list is
        // null.
        boolean gpsEnabled = true;
        LocationManager manager = (LocationManager)
                context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null)
            return true;

        List<String> requiredPrivoder = manager.getAllProviders();
        if (requiredPrivoder == null)
            return true;

        if (requiredPrivoder.contains(LocationManager.GPS_PROVIDER)) {
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return gpsEnabled;
    }

    public static void openSpotify(Context context) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that null selects the store fallback.
        Intent launchIntent = getSpotifyLaunchIntent();
        if(launchIntent != null){
            context.startActivity(launchIntent);//null pointer check in case package name was not found
        }else{
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music");
            intent.setData(content_url);
            context.startActivity(intent);
        }
    }

    private static Intent getSpotifyLaunchIntent()
    {
        // Uses the application context's PackageManager, not the caller's context.
        return WAApplication.instance.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.spotify.music");
    }

}
