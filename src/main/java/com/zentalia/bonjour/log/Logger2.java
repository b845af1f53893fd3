package com.zentalia.bonjour.log;

import android.util.Log;

/**
 * Log output of the Bonjour library; a listener set by the app receives every line instead of
 * logcat.
 */
public class Logger2 {

    private static LogListener logListener;

    /**
     * Passing null sends lines to logcat again.
     */
    public static void setLogListener(LogListener logListener) {
        Logger2.logListener = logListener;
    }

    public static void log(String tag, String message) {
        // Read once into a local, so a listener cleared by another thread between the check and
        // the call cannot cause a NullPointerException.
        LogListener listener = logListener;
        if (listener != null) {
            listener.logMessage(tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    public interface LogListener {

        void logMessage(String tag, String message);
    }
}
