package com.zentalia.statisticslibrary.utils;

import android.os.Environment;

import java.io.File;

/**
 * Values are fixed when the class loads: setting statistics.server later changes nothing, and the
 * AppDir folder is not created here.
 */
public class Constants {

    /** Folder of the library's working files: the encrypted copies and zips of uploaded logs. */
    public static String AppDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "statistics";

    /** Base address of the statistics server; the system property "statistics.server" overrides it. */
    public static final String SERVER = System.getProperty("statistics.server", "https://api.vendor.example/apiv1/statistics");

    /** Key of the log file encryption, 16 bytes. */
    public static final String AES_KEY = "AES_KEY_16_BYTES";
}
