package com.galsaza.action.log.upload;

import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogUtils2;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uploads the app's logs to the log repository (the "Artifactory" address of the report e-mail)
 * as one zip, and removes the zip again.
 */
public class LogCleaner {

    /**
     * Folder of the log repository that the logs of each app go under; the system property
     * "log.upload.server" replaces it.
     */
    private static final String LOG_SERVER = System.getProperty("log.upload.server",
            "https://log.vendor.example:8081/artifactory/General/Android/logs/");

    /**
     * Zips {@link LogUtils2#LOGS_DIR} and uploads it as "&lt;appName&gt;/&lt;zipFileName&gt;". The
     * confirmation ID and zip name are stored in logInfo for the report; the callback receives the
     * repository's reply.
     */
    public static void upload(LogInfoItem logInfo, HttpClient.ResultCallback callback) {
        // Math.random() is in [0, 1), so the ID runs from 1 to 65535 and is 1 to 4 hex digits with
        // no leading zeros. For example, 0.5 gives (int) 32768.5 = 32768, which is "8000".
        logInfo.confirmID = Integer.toHexString((int) (1.0 + Math.random() * 65535.0));
        logInfo.zipFileName = logInfo.appName + "-" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + "-" + logInfo.confirmID + ".zip";
        // The zip always goes to the same local path and replaces the previous one. Only the
        // remote name carries zipFileName.
        LogUtils2.zipDirectory(LogUtils2.LOGS_DIR, LogUtils2.LOG_ZIP_PATH);
        String url = LOG_SERVER + logInfo.appName + "/" + logInfo.zipFileName;
        HttpClient2.getInstance().putFile(url, callback, null, new File(LogUtils2.LOG_ZIP_PATH));
    }

    /**
     * Deletes the zip of the last upload.
     */
    public static void clean() {
        // The result of delete is ignored, so a missing zip is not reported.
        new File(LogUtils2.LOG_ZIP_PATH).delete();
    }
}
