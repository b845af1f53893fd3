package com.galsaza.action.alexa;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.HttpClient;

/**
 * HTTP API commands that sign the speaker's Alexa client out and read its AVS profile.
 */
public class AlexaRequests {

    public static String logOutRequest(DeviceItem item) {
        // These only build URLs. Nothing is sent here; the caller issues the request.
        return HttpClient.getCommandUrl(item) + "alexaLogOut";
    }

    public static String avsProfileRequest(DeviceItem item) {
        return HttpClient.getCommandUrl(item) + "getAvsDevInfo";
    }
}
