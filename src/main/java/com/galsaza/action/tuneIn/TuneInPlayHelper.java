/*
 * Sends TuneIn settings to a device as HTTP GET commands: either an access token or the phone's
 * last known latitude and longitude. Each value is appended after a setTuneinToken: prefix on the
 * device's command URL, and the response goes to the caller's EmptyResultCallback.
 */
package com.galsaza.action.tuneIn;

import android.location.Location;
import android.support.v4.app.FragmentActivity;

import com.zentalia.tuneIn.utils.LocationHelper;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;

public class TuneInPlayHelper {
    private static String TAG = "TuneInPlayHelper";

    public static void sendTuneinToken(DeviceItem device, String access_token, EmptyResultCallback callback) {
        String url = buildTokenCommand(device, access_token);
        HttpClient.getClient(device).get(url, callback);
    }

    /**
     * Example: token abc gives the command URL followed by setTuneinToken:abc, with the token
     * appended as is.
     */
    private static String buildTokenCommand(DeviceItem device, String access_token) {
        String url = HttpClient.getCommandUrl(device);
        StringBuilder sb = new StringBuilder(url);
        sb.append("setTuneinToken:");
        sb.append(access_token);
        return sb.toString();
    }
    
    public static void sendLocationToken(DeviceItem device, FragmentActivity activity,
            EmptyResultCallback callback) {
        // getLastLocation can yield null when no fix is known; nothing is sent then.
        Location location = LocationHelper.getInstance(activity).getLastLocation();
        // With no location the callback is never invoked, so callers get no completion signal.
        if (location == null) {
            return;
        }

        String url = buildLocationCommand(device, location.getLatitude() + "", location.getLongitude() + "");
        HttpClient.getClient(device).get(url, callback);
    }

    private static String buildLocationCommand(DeviceItem device, String latitude, String longitude) {
        String url = HttpClient.getCommandUrl(device);
        StringBuilder sb = new StringBuilder(url);
        // Reuses the setTuneinToken: command, carrying the location as pairs, e.g.
        // setTuneinToken:latitude=51.5:longitude=-0.1.
        sb.append("setTuneinToken:latitude=");
        sb.append(latitude);
        sb.append(":longitude=");
        sb.append(longitude);
        return sb.toString();
    }
}
