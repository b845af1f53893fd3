package com.galsaza.utils.upgrade;

import com.galsaza.action.firmware.FirmwareUpdate;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;

/**
 * Turns a speaker's silent (automatic) firmware upgrade on for a time window, or off.
 */
public class SilenceUpgradeService {

    /**
     * Sets the window, "HH:mm-HH:mm" in local time (a bare start gives an empty window), through
     * {@link FirmwareUpdate#setUpdateTime}.
     */
    public static void enable(DeviceItem device, String window, EmptyResultCallback callback) {
        // A window without "-" uses its start as the end, and parts after the second are ignored.
        // A null window throws.
        String[] times = window.split("-");
        FirmwareUpdate.setUpdateTime(device, times[0], times.length > 1 ? times[1] : times[0], callback);
    }

    /**
     * Turns the silent upgrade off with setSilenceUpgrade, mode 0.
     */
    public static void cancel(DeviceItem device, EmptyResultCallback callback) {
        // The command is appended to the speaker's command URL as is. The callback hears the
        // speaker's reply.
        HttpClient.getClient(device).get(HttpClient.getCommandUrl(device) + "setSilenceUpgrade:0", callback);
    }
}
