/*
 * Sends silent-update requests to a device. Each method appends its text directly to the device's
 * marker-status command, issues a GET, and leaves the reply to the caller's callback. The
 * versioned form joins device and version with a hyphen: "A" and "1.2" give the suffix "A-1.2".
 */
package com.galsaza.action.firmware;

import com.galsaza.action.command.DeviceCommands;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;

public class SilenceUpdateRequest {
    public static void requestSilenceUpdate(DeviceItem target, final String mode, EmptyResultCallback cb) {
        HttpClient client = HttpClient.getClient(target);
        String command = DeviceCommands.buildMarkerStatusCommand(target);
        String url = command + mode;
        AppLogger.log("MUZO-UI", "SilenceUpdateUrl: " + url);
        client.get(url, cb);
    }

    public static void requestSilenceUpdateVersion(DeviceItem target, final String device, final String version, EmptyResultCallback cb) {
        HttpClient client = HttpClient.getClient(target);
        String command = DeviceCommands.buildMarkerStatusCommand(target);
        String url = command + device + "-" + version;
        AppLogger.log("MUZO-UI", "SilenceUpdateUrl: " + url);
        client.get(url, cb);
    }
}
