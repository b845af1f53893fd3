package com.galsaza.action;

import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.action.log.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DeviceCommands — static senders for device status, property and Wi-Fi commands.
 *
 * <p>Each method builds the command URL and hands it to the HTTP client chosen for the device.
 * Methods that take a raw callback pass the response through unchanged; the others parse it
 * and report to one of the callback interfaces declared here.
 */
public class DeviceCommands {

    /**
     * Simple callback interface for property queries.
     */
    public interface PropertyCallback {

        /**
         * Invoked when a DeviceProperty is successfully retrieved and parsed.
         *
         * @param rawJson raw JSON response (may be null)
         * @param property parsed DeviceProperty
         */
        void onSuccess(String rawJson, com.galsaza.model.DeviceProperty property);

        /**
         * Invoked when the query fails at transport or parse level.
         *
         * @param throwable cause of failure
         */
        void onFailure(Throwable throwable);
    }

    /**
     * Callback for retrieving a raw string value from the device. Parsing is left to the caller.
     */
    public interface StringCallback {

        /**
         * Invoked when the device responds.
         *
         * @param rawJson raw response body
         */
        void onSuccess(String rawJson);

        /**
         * Invoked when the query fails at transport level.
         *
         * @param throwable cause of failure
         */
        void onFailure(Throwable throwable);
    }

    /**
     * Callback for the Wi-Fi AP scan command.
     */
    public interface WifiListCallback {

        /**
         * Invoked when the device returns the AP list.
         *
         * @param rawJson  JSON string as returned by the device (after truncation repair)
         * @param apList   parsed list of nearby Wi-Fi access points
         */
        void onSuccess(String rawJson, List<ApInfo> apList);

        /**
         * Invoked when the scan fails at transport level.
         *
         * @param throwable cause of failure
         */
        void onFailure(Throwable throwable);
    }

    /**
     * Fetch the device property and store it as the device's {@code devStatus}.
     *
     * <p>When {@code router} is given, its IP is included in the command.
     *
     * @param itemDevIndex DeviceItem (the target device)
     * @param router       DeviceItem whose IP goes into the command (may be null)
     * @param callback     invoked on success or failure
     */
    public static void fetchDeviceStatus(DeviceItem itemDevIndex, DeviceItem router, final PropertyCallback callback) {
        com.galsaza.utils.async.HttpClient client = com.galsaza.utils.async.HttpClient.getClient(itemDevIndex);
        StringBuffer buffer = new StringBuffer();
        // With a router, the command carries that router's IP. Without one, the plain version
        // command is sent instead.
        if (router != null) {
            buffer.append(com.galsaza.action.command.DeviceCommands.buildVersionCommandWithHost(itemDevIndex, router.IP));
        } else {
            buffer.append(com.galsaza.action.command.DeviceCommands.buildVersionCommand(itemDevIndex));
        }
        client.getWithHeaders(
                com.galsaza.utils.async.DefaultHeaders.defaultHeaders(),
                buffer.toString(),
                new com.galsaza.utils.async.EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);

                        // A null result becomes a failure, so the callback always hears back,
                        // either through onSuccess or onFailure.
                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        // The cast throws ClassCastException if the result is not an HttpResponse.
                        // That exception is not caught here.
                        HttpResponse response = (HttpResponse) result;
                        // After the null check above, this branch cannot be taken.
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        try {
                            // An exception thrown inside callback.onSuccess is also caught by this
                            // block and is then reported to the same callback as a failure.
                            DeviceProperty property = DeviceProperty.withJsonConvert(response.body);
                            // The property is stored on the device before the callback runs, so
                            // the callback already sees the new devStatus.
                            if (itemDevIndex != null) {
                                itemDevIndex.devStatus = property;
                            }
                            if (callback != null) {
                                callback.onSuccess(response.body, property);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse error is reported through onFailure, so the callback gets
                            // onFailure instead of onSuccess for a body that is not valid JSON.
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Fetch the device property (DeviceProperty) for the given device.
     *
     * @param item     DeviceItem to query
     * @param callback invoked on success or failure
     */
    public static void fetchDeviceProperty(DeviceItem item, final PropertyCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(item).get(
                com.galsaza.action.command.DeviceCommands.buildVersionCommand(item),
                new com.galsaza.utils.async.EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        HttpResponse response = (HttpResponse) result;
                        if (response == null) {
                            onFailure(new Exception("error"));
                            return;
                        }

                        try {
                            // An exception thrown inside callback.onSuccess is also caught by this
                            // block and is then reported to the same callback as a failure.
                            DeviceProperty property = DeviceProperty.withJsonConvert(response.body);
                            if (item != null) {
                                item.devStatus = property;
                            }
                            if (callback != null) {
                                callback.onSuccess(response.body, property);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Unlike fetchDeviceStatus, the superclass onFailure is not called here.
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Fetch device property for a raw host address (not a registered DeviceItem).
     *
     * @param host      host address
     * @param isHttps   true for HTTPS, false for HTTP
     * @param callback  invoked on success or failure
     */
    public static void fetchPropertyByHost(String host, boolean isHttps, final PropertyCallback callback) {
        // The HTTPS flag picks both the client and the URL form. They must stay in step, or an
        // HTTPS URL could go through the plain client.
        com.galsaza.utils.async.HttpClient client = isHttps ?
                com.galsaza.utils.async.OldCertClient.getInstance() :
                com.galsaza.utils.async.HttpClient2.getInstance();

        client.get(
                com.galsaza.action.command.DeviceCommands.getStatusExUrl(host, isHttps),
                new com.galsaza.utils.async.EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        HttpResponse response = (HttpResponse) result;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        try {
                            // The parsed property is not stored anywhere, since there is no
                            // DeviceItem to hold it. Only the callback receives it.
                            DeviceProperty property = DeviceProperty.withJsonConvert(response.body);
                            if (callback != null) {
                                callback.onSuccess(response.body, property);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        AppLog.Logger.d("APP-UI", "DeviceProperty==>failure==>" + e.getMessage());
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Fetch device property for a raw host with explicit client scheme.
     *
     * <p>Selects the HTTP client based on the {@code scheme} string:
     * <ul>
     *   <li>"HTTPS 2.0 ..." → {@link com.galsaza.utils.async.NewCertClient}</li>
     *   <li>"HTTPS ..."     → {@link com.galsaza.utils.async.OldCertClient}</li>
     *   <li>anything else   → {@link com.galsaza.utils.async.HttpClient2}</li>
     * </ul>
     * Nothing is sent when {@code host} or {@code scheme} is null.
     *
     * @param host        host address
     * @param scheme      security scheme string
     * @param callback    invoked on success or failure
     */
    public static void fetchPropertyWithScheme(final String host, String scheme, final PropertyCallback callback) {
        // A null host or scheme returns before any request, and the callback is never called.
        if (host == null || scheme == null) {
            return;
        }

        com.galsaza.utils.async.HttpClient client = com.galsaza.utils.async.HttpClient2.getInstance();
        // "HTTPS 2.0" must be tested before "HTTPS", because every "HTTPS 2.0" scheme also starts
        // with "HTTPS" and would otherwise get OldCertClient.
        if (scheme.startsWith("HTTPS 2.0")) {
            client = com.galsaza.utils.async.NewCertClient.getInstance();
        } else if (scheme.startsWith("HTTPS")) {
            client = com.galsaza.utils.async.OldCertClient.getInstance();
        }

        // Any scheme starting with "HTTPS" asks for the HTTPS form of the URL. The first half of
        // this test is already covered by the second.
        client.get(
                com.galsaza.action.command.DeviceCommands.getStatusExUrl(
                        host, scheme.startsWith("HTTPS 2.0") || scheme.startsWith("HTTPS")),
                new com.galsaza.utils.async.EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        HttpResponse response = (HttpResponse) result;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        try {
                            // The parsed property is not stored anywhere, since there is no
                            // DeviceItem to hold it. Only the callback receives it.
                            DeviceProperty property = DeviceProperty.withJsonConvert(response.body);
                            if (callback != null) {
                                callback.onSuccess(response.body, property);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        AppLog.Logger.d("APP-UI", "DeviceProperty==>failure==>" + e.getMessage());
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Fetch debug info for a device and log the result.
     *
     * <p>Nothing is sent when {@code host} or {@code scheme} is null.
     *
     * @param host      host address
     * @param scheme    security scheme string
     * @param callback  not used
     */
    public static void logDebugInfo(final String host, String scheme, StringCallback callback) {
        AppLog.Logger.log("APP-UI", host + " getDebugInfo");

        // The log line above runs even for a null host, so "null getDebugInfo" can be logged
        // before this early return.
        if (host == null || scheme == null) {
            return;
        }

        com.galsaza.utils.async.HttpClient client = com.galsaza.utils.async.HttpClient2.getInstance();
        // "HTTPS 2.0" must be tested before "HTTPS", because every "HTTPS 2.0" scheme also starts
        // with "HTTPS" and would otherwise get OldCertClient.
        if (scheme.startsWith("HTTPS 2.0")) {
            client = com.galsaza.utils.async.NewCertClient.getInstance();
        } else if (scheme.startsWith("HTTPS")) {
            client = com.galsaza.utils.async.OldCertClient.getInstance();
        }

        String url = com.galsaza.action.command.DeviceCommands.getDebugInfoUrl(
                host, scheme.startsWith("HTTPS 2.0") || scheme.startsWith("HTTPS"));

        client.getWithHeaders(
                com.galsaza.utils.async.DefaultHeaders.defaultHeaders(),
                url,
                new com.galsaza.utils.async.EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);

                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        HttpResponse response = (HttpResponse) result;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        // The body is only logged, and the listener passed in is never called.
                        AppLog.Logger.log("APP-UI", host + "Security(" + scheme + ") getDebugInfo onSuccess: " + response.body);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        AppLog.Logger.log("APP-UI", host + "Security(" + scheme + ") getDebugInfo onFailure: " + e.getMessage());
                    }
                });
    }

    /**
     * Send a simple GET to a device with no parameters.
     *
     * @param device   target DeviceItem
     * @param callback invoked on success or failure
     */
    public static void sendPlainRequest(DeviceItem device,
                                        com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildDetailCommand(device),
                callback);
    }

    /**
     * Send a command carrying a string value; the response goes to the caller unparsed.
     *
     * @param device      target DeviceItem
     * @param commandValue value to include in the command
     * @param callback    invoked on success or failure
     */
    public static void sendStringRequest(DeviceItem device,
                                         String commandValue,
                                         com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildDetailValueCommand(device, commandValue),
                callback);
    }

    /**
     * Fetch the device settings.
     *
     * @param device   target DeviceItem
     * @param callback invoked on success or failure
     */
    public static void sendGRequest(DeviceItem device,
                                    com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildSettingsCommand(device),
                callback);
    }

    /**
     * Trigger a Wi-Fi AP scan and parse the {@code aplist} in the reply.
     *
     * <p>A reply that is not valid JSON is cut after its last complete entry and closed.
     * Entries that fail to parse are skipped.
     *
     * @param device   target DeviceItem
     * @param callback invoked with the parsed AP list on success or failure
     */
    public static void scanWifiList(DeviceItem device, final WifiListCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildSourceCommand(device),
                new com.galsaza.utils.async.EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        HttpResponse response = (HttpResponse) result;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        String jsonString = response.body;
                        // A null body is turned into an empty string so that lastIndexOf and the
                        // JSON parse below do not throw NullPointerException. An empty body ends
                        // up as an empty AP list.
                        if (jsonString == null) {
                            jsonString = "";
                        }

                        // Patch truncated JSON if needed
                        boolean hasParseError = false;
                        try {
                            // This is only a trial parse to decide whether repair is needed. The
                            // parsed object is thrown away, and the parse is done again after any
                            // repair.
                            new JSONObject(jsonString);
                        } catch (Exception e) {
                            hasParseError = true;
                            e.printStackTrace();
                        }

                        if (hasParseError) {
                            // The reply is cut back to just after the last "}," (keeping that
                            // closing brace but dropping the comma) and "]}" is appended. This
                            // assumes the list of entries is the last member of the object. For
                            // example, {"aplist":[{"ssid":"a"},{"ssid":"b"},{"ss becomes
                            // {"aplist":[{"ssid":"a"},{"ssid":"b"}]}.
                            int lastComma = jsonString.lastIndexOf("},");
                            // When no "}," occurs, the text is left as it was. The parse below
                            // then fails, and the callback still gets onSuccess with an empty
                            // list.
                            if (lastComma != -1) {
                                jsonString = jsonString.substring(0, lastComma + 1) + "]}";
                            }
                        }

                        // This stays empty when the whole reply cannot be parsed or has no
                        // "aplist" array. The callback still gets onSuccess in that case, never
                        // onFailure.
                        List<ApInfo> wifiScanResults = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            JSONArray jsonArray = jsonObject.getJSONArray("aplist");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each entry is parsed in its own try block, so one bad entry is
                                // dropped without losing the ones parsed before or after it.
                                try {
                                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                                    ApInfo wifiScan = new ApInfo();
                                    // Every field is read only if present. Missing keys keep the
                                    // ApInfo defaults, while a present key of the wrong type
                                    // throws and drops the whole entry.
                                    if (jsonItem.has("auth")) {
                                        wifiScan.auth = jsonItem.getString("auth");
                                    }
                                    if (jsonItem.has("bssid")) {
                                        wifiScan.bssid = jsonItem.getString("bssid");
                                    }
                                    if (jsonItem.has("channel")) {
                                        wifiScan.channel = jsonItem.getInt("channel");
                                    }
                                    if (jsonItem.has("encry")) {
                                        wifiScan.encry = jsonItem.getString("encry");
                                    }
                                    if (jsonItem.has("rssi")) {
                                        wifiScan.rssi = jsonItem.getInt("rssi");
                                    }
                                    if (jsonItem.has("ssid")) {
                                        wifiScan.ssid = jsonItem.getString("ssid");
                                    }
                                    if (jsonItem.has("extch")) {
                                        wifiScan.extch = jsonItem.getInt("extch");
                                    }
                                    wifiScanResults.add(wifiScan);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }

                        if (callback != null) {
                            // The repaired string is passed on, not the original body, so callers
                            // see the same text that was parsed.
                            callback.onSuccess(jsonString, wifiScanResults);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Send a command carrying a string value.
     *
     * @param device       target DeviceItem
     * @param commandValue value to include in the command
     * @param callback     invoked on success or failure
     */
    public static void sendGStringRequest(DeviceItem device,
                                          String commandValue,
                                          com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildUrlCommand(device, commandValue),
                callback);
    }

    /**
     * Send a command with a length flag and a string value.
     *
     * <p>The flag is {@code 1} when {@code password} is non-empty, {@code 0} when empty.
     *
     * @param device   target DeviceItem
     * @param password value to send
     * @param callback invoked on success or failure
     */
    public static void sendLengthFlagRequest(DeviceItem device,
                                             String password,
                                             com.galsaza.utils.async.EmptyResultCallback callback) {
        // A null password throws NullPointerException here, before any request is sent.
        int lenFlag = password.length() > 0 ? 1 : 0;
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildIndexedStringCommand(device, lenFlag, password),
                callback);
    }

    /**
     * Send a GET for the given command value and discard the response (fire-and-forget).
     *
     * <p>Nothing is sent when {@code device} is null.
     *
     * @param device       target DeviceItem
     * @param commandValue command string
     */
    public static void sendQuietRequest(DeviceItem device, String commandValue) {
        if (device != null) {
            // A null callback is passed, so the response is dropped without any notice.
            com.galsaza.utils.async.HttpClient.getClient(device).get(
                    com.galsaza.action.command.DeviceCommands.buildPathCommand(device, commandValue),
                    null);
        }
    }

    /**
     * Send a parameterless command and ignore the result.
     *
     * @param device target DeviceItem
     */
    public static void sendQuietDefault(DeviceItem device) {
        // The empty callback is passed instead of null, so the response is dropped on purpose.
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildListCommand(device),
                new com.galsaza.utils.async.EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object r) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    /**
     * Send a command for the given index and ignore the result.
     *
     * @param device    target DeviceItem
     * @param presetIdx index to send
     */
    public static void sendQuietIndexed(DeviceItem device, int presetIdx) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildSlotCommand(device, presetIdx),
                new com.galsaza.utils.async.EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object r) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    /**
     * Send a command carrying a string value.
     *
     * @param device       target DeviceItem
     * @param commandValue command string
     * @param callback     invoked on success or failure
     */
    public static void sendDStringRequest(DeviceItem device,
                                          String commandValue,
                                          com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildNameCommand(device, commandValue),
                callback);
    }

    /**
     * Send a command carrying a string value.
     *
     * @param device       target DeviceItem
     * @param commandValue command string
     * @param callback     invoked on success or failure
     */
    public static void sendLStringRequest(DeviceItem device,
                                          String commandValue,
                                          com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildProfileCommand(device, commandValue),
                callback);
    }

    /**
     * Fetch a raw string for the given field index.
     *
     * <p>An index of {@code 0} is sent as {@code -1}.
     *
     * @param device     target DeviceItem
     * @param fieldIndex field selector
     * @param callback   invoked with the raw string value on success or failure
     */
    public static void fetchIndexedString(DeviceItem device, int fieldIndex, final StringCallback callback) {
        // Only 0 is remapped to -1. Every other value, negative ones included, is sent as given.
        int index = fieldIndex == 0 ? -1 : fieldIndex;
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildModeCommand(device, index),
                new com.galsaza.utils.async.EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        HttpResponse response = (HttpResponse) result;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        // The body is passed through without parsing and may be null.
                        if (callback != null) {
                            callback.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Fetch the raw device info response string.
     *
     * @param device   target DeviceItem
     * @param callback invoked with the raw string on success or failure
     */
    public static void fetchDefaultString(DeviceItem device, final StringCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildInfoCommand(device),
                new com.galsaza.utils.async.EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        HttpResponse response = (HttpResponse) result;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        // The body is passed through without parsing and may be null.
                        if (callback != null) {
                            callback.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Send a command carrying a string value.
     *
     * @param device       target DeviceItem
     * @param commandValue value to include in the command
     * @param callback     invoked on success or failure
     */
    public static void sendFStringRequest(DeviceItem device,
                                          String commandValue,
                                          com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildOptionCommand(device, commandValue),
                callback);
    }

    /**
     * Send a command carrying a string value.
     *
     * @param device       target DeviceItem
     * @param commandValue value to include in the command
     * @param callback     invoked on success or failure
     */
    public static void sendCStringRequest(DeviceItem device,
                                          String commandValue,
                                          com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildValueCommand(device, commandValue),
                callback);
    }

    /**
     * Send a string-value command.
     *
     * @param device   target DeviceItem
     * @param language value to send
     * @param callback invoked on success or failure
     */
    public static void sendBStringRequest(DeviceItem device,
                                          String language,
                                          com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildNamedCommand(
                        device, language),
                callback);
    }

    /**
     * Send a parameterless command.
     *
     * @param device   target DeviceItem
     * @param callback invoked on success or failure
     */
    public static void sendCRequest(DeviceItem device,
                                    com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildStatusCommand(device),
                callback);
    }

    /**
     * Send a query that, for a slave device, carries the IP of the device named by its
     * {@code Router} field.
     *
     * <p>If that device is not registered, nothing is sent.
     *
     * @param device   target DeviceItem
     * @param callback invoked on success or failure
     */
    public static void sendSlaveAwareRequest(DeviceItem device,
                                             com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient client = com.galsaza.utils.async.HttpClient.getClient(device);
        String url = com.galsaza.action.command.DeviceCommands.buildQueryCommand(device);

        // pendSlave is compared without a null check, so a device with a null pendSlave throws
        // NullPointerException before anything is sent.
        if (device.pendSlave.equals("slave")) {
            // A slave's command includes the IP of the device its Router field refers to.
            DeviceItem master = com.galsaza.service.DeviceRegistry.getInstance()
                    .findDevice(device.Router);
            // When a slave's Router names no registered device, the method returns without
            // sending, and the callback is never called, neither onSuccess nor onFailure.
            if (master == null) {
                return; // device not found — send nothing
            }
            // For a slave, this command replaces the default query entirely. It does not add to
            // it.
            url = com.galsaza.action.command.DeviceCommands.buildStringCommand(
                    device, master.IP);
        }

        client.get(url, callback);
    }

    /**
     * Send an integer command that, for a slave device, also carries the IP of the device
     * named by its {@code Router} field.
     *
     * <p>If that device is not registered, nothing is sent.
     *
     * @param device   target DeviceItem
     * @param state    value to send
     * @param callback invoked on success or failure
     */
    public static void sendSlaveAwareIndexed(DeviceItem device,
                                             int state,
                                             com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient client = com.galsaza.utils.async.HttpClient.getClient(device);
        String url = com.galsaza.action.command.DeviceCommands.buildLevelCommand(device, state);

        // pendSlave is compared without a null check, so a device with a null pendSlave throws
        // NullPointerException before anything is sent.
        if (device.pendSlave.equals("slave")) {
            // A slave's command includes the IP of the device its Router field refers to.
            DeviceItem master = com.galsaza.service.DeviceRegistry.getInstance()
                    .findDevice(device.Router);
            // When a slave's Router names no registered device, the method returns without
            // sending, and the callback is never called.
            if (master == null) {
                return; // device not found — send nothing
            }
            // For a slave, the state travels together with the master's IP in this command instead
            // of in the plain level command.
            url = com.galsaza.action.command.DeviceCommands.buildNamedIntCommand(
                    device, master.IP, state);
        }

        client.get(url, callback);
    }

    /**
     * Check the firmware-update server and redirect the device when it reports the
     * old server address.
     *
     * <p>If the response contains the old address (case-insensitive), it is replaced with
     * the new one and the result is sent back with {@link #setUpdateServer}.
     *
     * @param device target DeviceItem
     */
    public static void checkFirmwareUpdate(final DeviceItem device) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildSessionStatusCommand(device),
                new com.galsaza.utils.async.EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // With no result, there is nothing to compare, and the device's update
                        // server is left as it is.
                        if (result == null) {
                            // No usable response — nothing to patch.
                            return;
                        }

                        HttpResponse response = (HttpResponse) result;
                        if (response == null) {
                            return;
                        }

                        // The body is used without a null check. A response with a null body
                        // throws NullPointerException inside this callback.
                        String rawResponse = response.body;
                        // Both sides are lowercased for the check, but replaceAll below is
                        // case-sensitive. A reply holding the old address in other letter case
                        // passes this test, yet comes through the replace unchanged and is still
                        // sent back.
                        if (rawResponse.toLowerCase().contains("old-updates.example:8020".toLowerCase())) {
                            // Point the device at the replacement update server.
                            String updatedUrl = rawResponse.replaceAll(
                                    "old-updates.example:8020",
                                    "new-updates.example:8020");
                            // This is sent only when the old address was found. Otherwise the
                            // device gets no second request.
                            setUpdateServer(device, updatedUrl);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // ignored
                    }
                });
    }

    /**
     * Set the firmware update server on the device and log the reply.
     *
     * @param device target DeviceItem
     * @param url    new update server value
     */
    private static void setUpdateServer(DeviceItem device, String url) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildTokenCommand(
                        device, url),
                new com.galsaza.utils.async.EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        // A missing result only skips the log line. No retry or error is reported.
                        if (result == null) {
                            return;
                        }
                        HttpResponse response = (HttpResponse) result;
                        if (response == null) {
                            return;
                        }
                        AppLog.Logger.log(
                                "FIRMWARE-UPDATE",
                                "SetUpdateServer Result Data:" + response.body);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                    }
                });
    }

    /**
     * Send the alarm volume to the device.
     *
     * <p>Delegates to {@link #sendVolumeFloat} with the value of
     * {@link com.galsaza.view.alarm.util.AlarmUtils#getVolume(boolean)} and no suffix.
     *
     * @param device target DeviceItem
     */
    public static void sendAlarmDefault(DeviceItem device) {
        // Passing false means no ":0" suffix is added.
        sendVolumeFloat(
                device,
                com.galsaza.view.alarm.util.AlarmUtils.getVolume(false),
                false);
    }

    /**
     * Send a floating-point volume value without a callback.
     *
     * @param device                  target DeviceItem
     * @param percent                 volume value
     * @param suppressMasterListUpdate true → append ":0" to the command
     */
    public static void sendVolumeFloat(DeviceItem device,
                                       float percent,
                                       boolean suppressMasterListUpdate) {
        com.galsaza.utils.async.HttpClient client = com.galsaza.utils.async.HttpClient.getClient(device);
        String command = com.galsaza.action.command.DeviceCommands.buildFloatCommand(
                device, percent);
        // The ":0" suffix is added after the command is built, so it comes at the very end of the
        // URL.
        if (suppressMasterListUpdate) {
            command = command + ":0";
        }
        // A null callback is passed, so the result is never reported.
        client.get(command, null);
    }

    /**
     * Send an integer-value command.
     *
     * @param device    target DeviceItem
     * @param codeIndex value to send
     * @param callback  invoked on success or failure
     */
    public static void sendBIndexed(DeviceItem device,
                                    int codeIndex,
                                    com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildIndexCommand(
                        device, codeIndex),
                callback);
    }

    /**
     * Send an integer-value command.
     *
     * @param device    target DeviceItem
     * @param offsetSec value to send
     * @param callback  invoked on success or failure
     */
    public static void sendCIndexed(DeviceItem device,
                                    int offsetSec,
                                    com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildIntCommand(
                        device, offsetSec),
                callback);
    }

    /**
     * Send a boolean-value command.
     *
     * @param device   target DeviceItem
     * @param type     value to send
     * @param callback invoked on success or failure
     */
    public static void sendBooleanRequest(DeviceItem device,
                                          boolean type,
                                          com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildBoolCommand(
                        device, type),
                callback);
    }

    /**
     * Send a parameterless command.
     *
     * @param device   target DeviceItem
     * @param callback invoked on success or failure
     */
    public static void sendERequest(DeviceItem device,
                                    com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildBasicCommand(device),
                callback);
    }

    /**
     * Send a parameterless command with the default headers.
     *
     * @param device   target DeviceItem
     * @param callback invoked on success or failure
     */
    public static void sendFRequest(DeviceItem device,
                                    com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).getWithHeaders(
                com.galsaza.utils.async.DefaultHeaders.defaultHeaders(),
                com.galsaza.action.command.DeviceCommands.buildTimerStatusCommand(device),
                callback);
    }

    /**
     * Send a string-value command.
     *
     * @param device   target DeviceItem
     * @param theme    value to send
     * @param callback invoked on success or failure
     */
    public static void sendIStringRequest(DeviceItem device,
                                          String theme,
                                          com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildKeyCommand(
                        device, theme),
                callback);
    }

    /**
     * Send a parameterless command.
     *
     * @param device   target DeviceItem
     * @param callback invoked on success or failure
     */
    public static void sendGRequestDefault(DeviceItem device,
                                           com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildTokenStatusCommand(device),
                callback);
    }

    /**
     * Send a string-value command.
     *
     * @param device   target DeviceItem
     * @param value    value to send
     * @param callback invoked on success or failure
     */
    public static void sendJStringRequest(DeviceItem device,
                                          String value,
                                          com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.action.command.DeviceCommands.buildSecretCommand(
                        device, value),
                callback);
    }

    /**
     * Query the battery state of a registered device and store the percentage found after
     * {@code capacity:} in its {@code devInfoExt}.
     *
     * <p>Nothing is sent when the device is not registered.
     *
     * @param deviceId key under which the device is registered
     */
    public static void fetchBatteryLevel(String deviceId) {
        DeviceItem device = com.galsaza.service.DeviceRegistry.getInstance().findDevice(deviceId);
        if (device != null) {
            com.galsaza.utils.async.HttpClient.getClient(device).get(
                    com.galsaza.action.command.DeviceCommands.buildBatteryCommand(device),
                    new com.galsaza.utils.async.EmptyResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            super.onSuccess(result);
                            // The instanceof test already rules out null, and it means a result of
                            // any other type is ignored silently instead of throwing
                            // ClassCastException.
                            if (result != null && result instanceof HttpResponse) {
                                String body = ((HttpResponse) result).body;
                                // Only the text after the first "capacity:" is used. Everything
                                // after it, once the label and every "%" are stripped and the ends
                                // trimmed, must be a bare integer. For example, "capacity: 87%"
                                // gives 87, but "capacity:87% charging" fails to parse and the
                                // level is left as it was.
                                int index = body.indexOf("capacity:");
                                if (index >= 0) {
                                    String percent = body.substring(index).replace("capacity:", "").replace("%", "").trim();
                                    try {
                                        Integer value = Integer.valueOf(percent);
                                        // The percentage is stored only when devInfoExt already
                                        // exists. It is never created here.
                                        if (device.devInfoExt != null) {
                                            device.devInfoExt.setBatteryPercent(value.intValue());
                                        }
                                    } catch (Exception e) {
                                        // not a number; the battery level stays unchanged
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                        }
                    });
        }
    }

    /**
     * Send a command to the device's httpapi and hand the reply to the callback.
     *
     * @param device   target DeviceItem
     * @param command  command, with its arguments
     * @param callback invoked on success or failure (may be null)
     */
    private static void sendCommand(DeviceItem device, String command,
                                    com.galsaza.utils.async.EmptyResultCallback callback) {
        com.galsaza.utils.async.HttpClient.getClient(device).get(
                com.galsaza.utils.async.HttpClient.getCommandUrl(device) + command, callback);
    }

    /** Set the EQ treble level. */
    public static void setTreble(DeviceItem device, int value, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendCommand(device, "setTreble:" + value, callback);
    }

    /** Set the EQ bass level. */
    public static void setBass(DeviceItem device, int value, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendCommand(device, "setBass:" + value, callback);
    }

    /** Switch the EQ on or off. */
    public static void setEqEnabled(DeviceItem device, boolean enabled, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendCommand(device, "setEQEnable:" + (enabled ? 1 : 0), callback);
    }

    /** Query the EQ state: JSON {@code {"EQEnable":..,"Treble":..,"Bass":..}}. */
    public static void getEqState(DeviceItem device, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendCommand(device, "getEQState", callback);
    }

    /** Set the device's hotspot name, sent as hex of its UTF-8 bytes. */
    public static void setSsid(DeviceItem device, String ssid, com.galsaza.utils.async.EmptyResultCallback callback) {
        StringBuilder hex = new StringBuilder();
        for (byte b : ssid.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        sendCommand(device, "setSSID:" + hex, callback);
    }

    /** Hide ("1") or show ("0") the device's hotspot. */
    public static void setHideSsid(DeviceItem device, String hide, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendCommand(device, "setHideSSID:" + hide, callback);
    }

    /** Set the hotspot password; an empty one opens the hotspot. */
    public static void setPassword(DeviceItem device, String password, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendLengthFlagRequest(device, password, callback);
    }

    /** Set the voice prompt language. */
    public static void setLanguage(DeviceItem device, String language, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendGStringRequest(device, language, callback);
    }

    /** Rename the group the device leads. */
    public static void setGroupName(DeviceItem device, String name, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendCommand(device, "setGroupName:" + java.net.URLEncoder.encode(name), callback);
    }

    /** Dissolve the group the device leads. */
    public static void setUnGroup(DeviceItem device, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendCommand(device, "multiroom:Ungroup", callback);
    }

    /** Return a master whose slaves have all left to a single speaker. */
    public static void resetGroup(DeviceItem device, com.galsaza.utils.async.EmptyResultCallback callback) {
        setUnGroup(device, callback);
    }

    /** Reset the device to its factory settings. */
    public static void restoreFactory(DeviceItem device, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendGRequest(device, callback);
    }

    /** Query the zip code stored on the device. */
    public static void getZipCode(DeviceItem device, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendCommand(device, "getZipCode", callback);
    }

    /** Store a zip code on the device. */
    public static void setZipCode(DeviceItem device, String zipCode, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendCommand(device, "setZipCode:" + zipCode, callback);
    }

    /** Query the silent upgrade window. */
    public static void getSilenceUpgradeTime(DeviceItem device, com.galsaza.utils.async.EmptyResultCallback callback) {
        sendCommand(device, "getSilenceUpgradeTime", callback);
    }

    /** The Wi-Fi networks the device sees, as {@link #scanWifiList}. */
    public static void requestDeviceAplist(DeviceItem device, final WifiListCallback callback) {
        scanWifiList(device, callback);
    }

    /** The property of the device at a raw address, as {@link #fetchPropertyByHost}. */
    public static void requestDeviceProperty(String host, boolean isHttps, final PropertyCallback callback) {
        fetchPropertyByHost(host, isHttps, callback);
    }

    /** The device property, through {@code router} when given, as {@link #fetchDeviceStatus}. */
    public static void fetchPropertyWithCallback(DeviceItem device, DeviceItem router, final PropertyCallback callback) {
        fetchDeviceStatus(device, router, callback);
    }
}
