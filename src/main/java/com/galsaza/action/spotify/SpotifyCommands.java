/*
 * Sends device-side Spotify, prompt and auto power-off interval commands over HTTP, plus one form
 * post to an external token endpoint. Each public request method pairs with a private builder. The
 * builder appends a command name, and any colon-separated argument, to the device's command URL
 * from HttpClient.getCommandUrl. The device-scoped client from HttpClient.getClient then performs
 * the GET and hands the reply to the caller's callback. Nothing is kept between calls.
 */
package com.galsaza.action.spotify;

import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;

import java.util.ArrayList;
import java.util.List;

public class SpotifyCommands {

    public static void requestSpotifyStatus(DeviceItem deviceItem, EmptyResultCallback callback) {
        HttpClient.getClient(deviceItem).get(buildStatusCommand(deviceItem), callback);
    }

    private static String buildStatusCommand(DeviceItem item) {
        return HttpClient.getCommandUrl(item) + "reqSpotifyStatus";
    }

    public static void requestSpotifyLogin(DeviceItem deviceItem, String code, EmptyResultCallback callback) {
        HttpClient.getClient(deviceItem).get(buildLoginCommand(deviceItem, code), callback);
    }

    /**
     * Arguments follow the command name, separated by colons: first the login command, then the
     * authorization code, then the fixed token-refresh endpoint for the device to use. The code is
     * concatenated as given, with no encoding.
     */
    private static String buildLoginCommand(DeviceItem item, String code) {
        return HttpClient.getCommandUrl(item) + "reqSpotifyLogin" +
                ":" +
                code +
                ":" +
                "https://token-service.example/refresh";
    }

    public static void requestSpotifyLogout(DeviceItem deviceItem, EmptyResultCallback callback) {
        HttpClient.getClient(deviceItem).get(buildLogoutCommand(deviceItem), callback);
    }

    private static String buildLogoutCommand(DeviceItem item) {
        return HttpClient.getCommandUrl(item) + "reqSpotifyLogout";
    }

    public static void requestSetPrompt(DeviceItem deviceItem, int prompt, EmptyResultCallback callback) {
        HttpClient.getClient(deviceItem).get(buildSetPromptCommand(deviceItem, prompt), callback);
    }

    private static String buildSetPromptCommand(DeviceItem item, int prompt) {
        // The prompt value is appended after a colon, so prompt 1 gives a URL ending in
        // "talksetPrompt:1".
        return HttpClient.getCommandUrl(item) + "talksetPrompt:" + prompt;
    }

    public static void requestGetPrompt(DeviceItem deviceItem, EmptyResultCallback callback) {
        HttpClient.getClient(deviceItem).get(buildGetPromptCommand(deviceItem), callback);
    }

    private static String buildGetPromptCommand(DeviceItem item) {
        return HttpClient.getCommandUrl(item) + "getTalksetPrompt";
    }

    public static void requestSetAutoPowerOffInterval(DeviceItem deviceItem, int hours, EmptyResultCallback callback) {
        HttpClient.getClient(deviceItem).get(buildSetAutoPowerOffCommand(deviceItem, hours), callback);
    }

    /**
     * Hours are sent as the bare integer, so 2 produces "setAutoPowerOffInterval:2". The mains
     * variants below use separate command names with the same shape.
     */
    private static String buildSetAutoPowerOffCommand(DeviceItem item, int hours) {
        return HttpClient.getCommandUrl(item) + "setAutoPowerOffInterval:" + hours;
    }

    public static void requestGetAutoPowerOffInterval(DeviceItem deviceItem, EmptyResultCallback callback) {
        HttpClient.getClient(deviceItem).get(buildGetAutoPowerOffCommand(deviceItem), callback);
    }

    private static String buildGetAutoPowerOffCommand(DeviceItem item) {
        return HttpClient.getCommandUrl(item) + "getAutoPowerOffInterval";
    }

    /**
     * Unlike the device commands, this posts a single form field named code through the
     * HttpClient2 singleton, not through a device client. Any exception raised while building or
     * posting is printed and swallowed, and in that case the callback is not invoked here.
     */
    public static void swapRefreshCode(String refreshCode, EmptyResultCallback callback) {
        try {
            List<HttpClient.Param> paramsList = new ArrayList<>();
            HttpClient.Param authCode = new HttpClient.Param("code", refreshCode);
            paramsList.add(authCode);
            HttpClient2 client = HttpClient2.getInstance();
            client.postForm("https://token-service.example/swap",
                    callback,
                    paramsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestSetMainsAutoPowerOffInterval(DeviceItem deviceItem, int hours, EmptyResultCallback callback) {
        HttpClient.getClient(deviceItem).get(buildSetMainsAutoPowerOffCommand(deviceItem, hours), callback);
    }

    private static String buildSetMainsAutoPowerOffCommand(DeviceItem item, int hours) {
        return HttpClient.getCommandUrl(item) + "setMainsAutoPowerOffInterval:" + hours;
    }

    public static void requestGetMainsAutoPowerOffInterval(DeviceItem deviceItem, EmptyResultCallback callback) {
        HttpClient.getClient(deviceItem).get(buildGetMainsAutoPowerOffCommand(deviceItem), callback);
    }

    private static String buildGetMainsAutoPowerOffCommand(DeviceItem item) {
        return HttpClient.getCommandUrl(item) + "getMainsAutoPowerOffInterval";
    }
}
