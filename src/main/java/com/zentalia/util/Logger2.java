/*
 * Sends info and error logging to an optional process-wide LogWriter, or to Android's Log when
 * none is set. A writer receives both levels through the same write call, and setting null
 * restores Log.
 */
package com.zentalia.util;

import android.util.Log;

public class Logger2 {

    private static LogWriter writer;

    public static void setWriter(LogWriter writer) {
        Logger2.writer = writer;
    }

    public static void info(String tag, String content) {
        if (writer != null) {
            writer.write(tag, content);
        } else {
            Log.i(tag, content);
        }
    }

    public static void error(String tag, String content) {
        if (writer != null) {
            writer.write(tag, content);
        } else {
            Log.e(tag, content);
        }
    }

    public interface LogWriter {

        void write(String tag, String content);

    }
}
