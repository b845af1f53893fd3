package com.galsaza.utils.FirmwareUpdateWithApp;

import android.os.Environment;

import java.io.File;

/**
 * Where firmware images downloaded by the app are kept, one folder per speaker model.
 */
public class FirmwarePaths {
    /**
     * Evaluated once, at class load: the external storage root plus "Firmware".
     */
    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Firmware";
}
