package com.galsaza.action.log;

/**
 * The app's log under its other names: the static methods of {@link com.galsaza.action.log.AppLogger},
 * the nested {@link AppLogger}, and the logger fields, which all write to the same log.
 */
public class AppLog extends com.galsaza.action.log.AppLogger {

    /**
     * The app log under its nested name.
     */
    public static class AppLogger extends com.galsaza.action.log.AppLogger {
    }

    public static final AppLogger logger = new AppLogger();
    /**
     * All six fields hold one instance. Its methods are static, so the fields only give callers
     * more ways to reach them.
     */
    public static final AppLogger appLogger = logger;
    public static final AppLogger instance = logger;
    public static final AppLogger INSTANCE = logger;
    public static final AppLogger Logger = logger;
    public static final AppLogger Writer = logger;

    public static void dApi(String tag, String message) {
        d(tag, message);
    }

    public static void loge(String tag, String message) {
        e(tag, message);
    }

    /**
     * Same as log(tag, message): info level, with no extra file step.
     */
    public static void logString(String tag, String message) {
        log(tag, message);
    }

    /**
     * Same as log(tag, message), at info level.
     */
    public static void logTag(String tag, String message) {
        log(tag, message);
    }
}
