/*
 * Holds process-wide static settings for crash reporting: an on/off flag plus an app id and key
 * that any code can read or overwrite.
 */
package com.galsaza.model.bugly_report;

import java.io.Serializable;

public class BuglyReportItem implements Serializable {
    public static boolean bBuglayReport = true;
    public static String ReportAppID = "YOUR_BUGLY_APP_ID";
    public static String ReportAppKey = "YOUR_BUGLY_APP_KEY";
}
