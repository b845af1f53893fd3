/*
 * Finds the phone's most recent position. One shared instance is built from the first context
 * passed in. It asks Android's LocationManager for the last known location of each enabled
 * provider and keeps the newest.
 */
package com.zentalia.tuneIn.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's last known location, from the providers the app may read (null without one).
 */
public class LocationHelper {

    private static LocationHelper instance = null;
    private final Context context;

    private LocationHelper(Context context) {
        // The application context outlives any Activity, so this process-wide instance holds no
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public Location getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // A provider the app lacks permission for is skipped rather than ending the
                // search.
                continue;
            }
            // The newest location by time wins; on equal times the provider listed earlier is
            // kept.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
