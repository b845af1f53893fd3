/*
 * Builds device command URLs by appending a command name to HttpClient.getCommandUrl's prefix, and
 * picks a login mode from two AppConfig flags.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.dueros;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.HttpClient;

import config.AppConfig;

public class DuerosCommands {

    public static int getLoginMode(DeviceItem deviceItem) {
        // Gives 4 only when legacyLogin is false and newLogin is true; any other combination gives
        // 2.
        if (AppConfig.legacyLogin || !AppConfig.newLogin)
            return 2;
        else
            return 4;
    }

    public static String getProfileCommand(DeviceItem item) {
        return HttpClient.getCommandUrl(item) + "getAlexaProfile";
    }

    public static String getAccessTokenCommand(DeviceItem deviceItem, String accessToken, String refreshToken) {
        // Arguments are joined with colons, so "abc" and "xyz" give prefix +
        // "setAmazonAccessToken:abc:xyz".
        return HttpClient.getCommandUrl(deviceItem) + "setAmazonAccessToken:" + accessToken + ":" + refreshToken;
    }

}
