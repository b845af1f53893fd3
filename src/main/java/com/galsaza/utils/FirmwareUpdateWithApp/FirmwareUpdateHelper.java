package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/**
 * Picks the speaker that the upgrade screen (DeviceUpgradeActivity) upgrades next.
 */
public class FirmwareUpdateHelper {

    /**
     * The upgrade screen works on {@code WAApplication.instance.tempDevice}.
     */
    public static void setDevice(DeviceItem device) {
        // A single shared field, so the last call wins; set it just before the upgrade screen
        // reads it.
        WAApplication.instance.tempDevice = device;
    }
}
