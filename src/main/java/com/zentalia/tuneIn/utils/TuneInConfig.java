package com.zentalia.tuneIn.utils;

import android.content.Context;

/**
 * Set-up of the TuneIn library: the application context and the name of the app's class that
 * hands tokens and locations to the speaker.
 */
public class TuneInConfig {

    public static Context context = null;
    public static String playHelperClassName = null;

    /**
     * Keeps the application context when there is one, so the static field does not hold on to the
     * Activity or Service that was passed in.
     */
    public static void setSerialNumber(Context context, String playHelperClassName) {
        // getApplicationContext can return null for some contexts, so the given context is stored
        // then. A null context throws here.
        TuneInConfig.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TuneInConfig.playHelperClassName = playHelperClassName;
    }
}
