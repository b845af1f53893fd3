/*
 * Builds HTTP API command URLs for the speaker's Alexa client by appending a command name, and for
 * some commands its colon-separated arguments, to the device's command URL.
 */
package com.galsaza.action.alexa;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.HttpClient;

/**
 * HTTP API commands of the speaker's Alexa client.
 */
public class AlexaUrls {

    public static String getAlexaProfileSafeUrl(DeviceItem dev) {
        return HttpClient.getCommandUrl(dev) + "getAlexaProfileSafe";
    }

    public static String getAccountStatusUrl(DeviceItem dev) {
        return HttpClient.getCommandUrl(dev) + "getAccountStatus";
    }

    public static String getAuthRefreshUrl(DeviceItem dev, String refreshToken, String clientId) {
        // The refresh token and client id are appended as given, without encoding, and separated
        // by colons.
        return HttpClient.getCommandUrl(dev) + "setAmazonRefreshToken:" + refreshToken + ":" + clientId;
    }

    public static String getAlexaDevicesUrl(DeviceItem dev) {
        return HttpClient.getCommandUrl(dev) + "getAlexaDevices";
    }

    public static String getAlexaCommandUrl(DeviceItem dev, String command) {
        return HttpClient.getCommandUrl(dev) + "sendAlexaCommand:" + command;
    }

    public static String getAlexaLanguageUrl(DeviceItem dev) {
        return HttpClient.getCommandUrl(dev) + "getAlexaLanguage";
    }

    public static String getAlexaActionUrl(DeviceItem dev, int action) {
        // The action number is written in decimal after the colon.
        return HttpClient.getCommandUrl(dev) + "sendAlexaAction:" + action;
    }
}
