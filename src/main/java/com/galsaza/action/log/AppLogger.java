package com.galsaza.action.log;

import android.app.ActivityThread;
import android.content.Context;

import com.syvetix.DebugInfoItem;
import com.syvetix.DebugLog;

/**
 * The app's log: every entry goes to logcat through {@link DebugLog}, and entries under the app's
 * log tags are also written to the app log files under {@link LogUtils2#LOGS_DIR}, which the
 * feedback upload zips.
 */
public class AppLogger {

    /**
     * The tags whose entries are written to the log files.
     */
    private static final String[] FILE_TAGS = {"MUZO-UI", "DIRECT-LINK", "EZLINK", "BLE-SETUP", "IOT_SERVICE",
            "FIRMWARE-UPDATE", "XIAODUZHIJIA_LINK", "AMAZON-ALEXA", "APP-UI", "UPNP-SEARCH", "FEEDBACK",
            "DEVICE-OPRATION", "PLAYER-UI", "BLUETOOTH", "DUEROS_TAG", "TVS_LOG", "IPSCAN"};

    private static boolean initialized = false;

    /**
     * Sets up the log files and the crash log; called at start-up.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        // Set before the setup steps, so if one of them throws, later calls return without
        // retrying.
        initialized = true;
        DebugInfoItem item = DebugInfoItem.getmInstance();
        item.setRootLogPath(LogUtils2.LOGS_DIR);
        item.setbWriteUserFilterLog(true);
        for (String tag : FILE_TAGS) {
            item.addLogTag(tag);
        }
        // The path and every file tag are set on the item before it is handed to DebugLog.init.
        DebugLog.init(ActivityThread.currentApplication(), item);
    }

    /**
     * Sets up the log files (again) once storage may be written, and starts the logcat capture.
     */
    public static void init(Context context) {
        // Only the first init does the setup, but startLogcat runs on every call of this method.
        init();
        DebugLog.startLogcat(context);
    }

    /**
     * Writes the pending entries to the log file, so that an upload sees them.
     */
    public static void reset() {
        // Does nothing before init, since the log files are not set up yet.
        if (initialized) {
            DebugLog.flush();
        }
    }

    /**
     * Writes the pending entries and stops the logcat capture; called when the app exits.
     */
    public static void release(Context context) {
        if (initialized) {
            DebugLog.flush();
            DebugLog.stopLogcat(context);
        }
    }

    /**
     * Logs under the app's UI tag.
     */
    public static void log(String message) {
        // MUZO-UI is in FILE_TAGS, so these entries also reach the log files.
        log("MUZO-UI", message);
    }

    /**
     * All the one-word names below map to the four DebugLog levels: info, debug, verbose, warn and
     * error.
     */
    public static void log(String tag, String message) {
        DebugLog.logInfo(tag, message);
    }

    public static void write(String tag, String message) {
        DebugLog.logInfo(tag, message);
    }

    public static void logInfo(String tag, String message) {
        DebugLog.logInfo(tag, message);
    }

    public static void info(String tag, String message) {
        DebugLog.logInfo(tag, message);
    }

    public static void i(String tag, String message) {
        DebugLog.logInfo(tag, message);
    }

    public static void debug(String tag, String message) {
        DebugLog.logDebug(tag, message);
    }

    public static void d(String tag, String message) {
        DebugLog.logDebug(tag, message);
    }

    public static void verbose(String tag, String message) {
        DebugLog.logVerbose(tag, message);
    }

    public static void warn(String tag, String message) {
        DebugLog.logWarn(tag, message);
    }

    public static void w(String tag, String message) {
        DebugLog.logWarn(tag, message);
    }

    public static void error(String tag, String message) {
        DebugLog.logError(tag, message);
    }

    public static void e(String tag, String message) {
        DebugLog.logError(tag, message);
    }
}
