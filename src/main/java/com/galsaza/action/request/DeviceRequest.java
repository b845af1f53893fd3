/*
 * Sends a command to a device as an HTTP GET. The client comes from HttpClient.getClient for that
 * device, the URL from DeviceCommands.buildSessionCommand, and an Accept-Language header carries
 * the app's language tag. The caller's callback is handed directly to the client, so it receives
 * the raw result.
 */
package com.galsaza.action.request;

import com.galsaza.action.command.DeviceCommands;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.LanguageUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;

import java.util.ArrayList;
import java.util.List;

public class DeviceRequest {
    public static void sendRequest(final DeviceItem device, final String cmd, final EmptyResultCallback callback) {
        HttpClient client = HttpClient.getClient(device);
        String url = DeviceCommands.buildSessionCommand(device, cmd);

        List<HttpClient.Param> headers = new ArrayList<>();
        headers.add(new HttpClient.Param("Accept-Language", LanguageUtils.getLanguageTag()));
        client.getWithHeaders(headers, url, callback);
    }
}
