/*
 * Keeps TuneIn state in the private preferences file "tunein_prefs": latitude and longitude as
 * strings, and the sign-in answer as Gson JSON under "token". buildCommonParams reads the stored
 * location back, so a latlon part appears only after saveLocation has stored one. TuneInHttpClient
 * reads the token through getToken on each request.
 */
package com.zentalia.tuneIn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.google.gson.Gson;
import com.zentalia.tuneIn.model.ProfileResponse;

import java.util.Locale;

/**
 * Stored sign-in and location of the TuneIn pages, the common request parameters, and drawing
 * helpers.
 */
public class TuneInUtils {

    private static final String PREFS = "tunein_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** "&partnerId=..&serial=..&locale=..[&latlon=lat,lon]" for the end of a request URL. */
    public static String buildCommonParams(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("&partnerId=YOUR_PARTNER_ID");
        sb.append("&serial=").append(android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID));
        sb.append("&locale=").append(Locale.getDefault().toString());
        String latitude = getLatitude(context);
        String longitude = getLongitude(context);
        // Both coordinates must be stored. For example, "52.5" and "13.4" add "&latlon=52.5,13.4",
        // while the "" defaults add nothing.
        if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
            sb.append("&latlon=").append(latitude).append(',').append(longitude);
        }
        return sb.toString();
    }

    public static String getLatitude(Context context) {
        return prefs(context).getString("latitude", "");
    }

    public static String getLongitude(Context context) {
        return prefs(context).getString("longitude", "");
    }

    /** Stores the location; null leaves the stored one. */
    public static void saveLocation(Context context, Location location) {
        if (location == null) {
            return;
        }
        // Coordinates are stored as String.valueOf text, so 52.52 becomes "52.52". apply() writes
        // to disk in the background, but a read right after still sees the new value in memory.
        prefs(context).edit().putString("latitude", String.valueOf(location.getLatitude()))
                .putString("longitude", String.valueOf(location.getLongitude())).apply();
    }

    /** The stored sign-in answer, or null. */
    public static ProfileResponse getToken(Context context) {
        String json = prefs(context).getString("token", null);
        if (json == null) {
            return null;
        }
        // Stored text that Gson cannot parse throws a RuntimeException such as
        // JsonSyntaxException, and is treated as no token.
        try {
            return new Gson().fromJson(json, ProfileResponse.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void saveToken(Context context, ProfileResponse response) {
        // Gson writes a null response as "null", which getToken reads back as null.
        prefs(context).edit().putString("token", new Gson().toJson(response)).apply();
    }

    /** A count for display: 1234 gives "1.2K", 1234567 "1.2M". */
    public static String formatCount(int count) {
        // Locale.US keeps "." as the decimal mark. For example, 1500 gives 1500/1000f = 1.5, so
        // "1.5K". Counts below 1000, negatives included, are printed as they are.
        if (count >= 1000000) {
            return String.format(Locale.US, "%.1fM", count / 1000000f);
        }
        if (count >= 1000) {
            return String.format(Locale.US, "%.1fK", count / 1000f);
        }
        return String.valueOf(count);
    }

    public static Drawable wrapDrawable(Drawable drawable) {
        // mutate() gives this drawable its own state, so tinting it does not tint other drawables
        // loaded from the same resource.
        return DrawableCompat.wrap(drawable).mutate();
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }
}
