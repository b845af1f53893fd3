/*
 * Holds the Qobuz application id in a mutable static string.
 */
package com.galsaza.action.qobuz;

public class QobuzAppConfig {
    public static String appId = "YOUR_QOBUZ_APP_ID";
}
