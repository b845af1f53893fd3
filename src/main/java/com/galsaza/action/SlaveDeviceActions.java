/*
 * Sends HTTP GET commands to a device to list and configure its slave devices and to read its
 * security mode. Each method gets an HttpClient for the device, builds the URI with a
 * DeviceCommands builder, and adds an Accept-Language header from LanguageUtils. Methods with a
 * SlaveListCallback, StringCallback or SecureModeCallback wrap the client's EmptyResultCallback: a
 * null result becomes onError, the response body is parsed or passed on, and transport failures go
 * to onError. The other methods either pass the caller's EmptyResultCallback straight to the
 * client or only log the outcome.
 */
package com.galsaza.action;

import com.galsaza.app.WAApplication;
import com.galsaza.action.command.DeviceCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiInfoUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient.Param;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.utils.LanguageUtils;
import config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlaveDeviceActions {

    /**
     * Per request, fetchSlaveList calls one of these two methods: onSlaveList with the parsed
     * slaves, or onError.
     */
    public interface SlaveListCallback {
        void onSlaveList(List<DeviceItem> slaves);

        void onError(Throwable t);
    }

    /**
     * Receives the unparsed response body, or the failure when the result is null or the request
     * fails.
     */
    public interface StringCallback {
        void onResult(String body);

        void onError(Throwable t);
    }

    /**
     * Receives the psk and securemode strings read by fetchSecureMode, or the failure when the
     * result is null or the request fails.
     */
    public interface SecureModeCallback {
        void onResult(String psk, String securemode);

        void onError(Throwable t);
    }

    /**
     * Requests the device's status and turns its slave_list array into DeviceItem objects marked
     * as slaves. A null callback means results are dropped.
     */
    public static void fetchSlaveList(DeviceItem device, final SlaveListCallback callback) {
        HttpClient client = HttpClient.getClient(device);
        String uri = DeviceCommands.buildProfileStatusCommand(device);
        AppLog.d("MUZO-UI", "getSlaveList entry: " + uri);

        List<Param> params = new ArrayList<Param>();
        params.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));
        client.getWithHeaders(params, uri,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // A null result is sent through this wrapper's own onFailure, which
                        // forwards it to callback.onError.
                        if (result == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResponse response = (HttpResponse) result;
                            if (response == null) {
                                onFailure(new Exception("err"));
                            } else {
                                // If the body has no slave_list key, the list stays empty and
                                // onSlaveList still receives it.
                                final List<DeviceItem> slaves = new ArrayList<DeviceItem>();
                                // With no Wi-Fi SSID the slave list is not parsed and an error
                                // is reported instead.
                                if (WifiInfoUtils.getWifiSsid(WAApplication.instance) != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body);
                                        if (jsonObject.has("slave_list")) {
                                            JSONArray array = jsonObject.getJSONArray("slave_list");
                                            for (int i = 0; i < array.length(); i++) {
                                                DeviceItem deviceItem = new DeviceItem();
                                                JSONObject jobject = array.getJSONObject(i);
                                                deviceItem.IP = jobject.getString("ip");
                                                // A mask value of "0" maps to "unmask"; any other
                                                // string maps to "mask".
                                                if (jobject.getString("mask").equals("0")) {
                                                    deviceItem.pendMask = "unmask";
                                                } else {
                                                    deviceItem.pendMask = "mask";
                                                }

                                                deviceItem.pendSlave = "slave";
                                                deviceItem.Version = jobject.getString("version");

                                                deviceItem.uuid = jobject.getString("uuid");

                                                deviceItem.Name = jobject.getString("name");

                                                deviceItem.ssidName = jobject.getString("ssid");

                                                // Router and RouterAlias come from the queried
                                                // device's uuid and name, not from the JSON, which
                                                // links each slave back to it.
                                                deviceItem.Router = device.uuid;
                                                deviceItem.RouterAlias = device.Name;
                                                int volume = jobject.getInt("volume");
                                                // The mute value is discarded, but getString still
                                                // requires the key. As with every key read here, a
                                                // missing key throws and ends the loop.
                                                jobject.getString("mute");
                                                int channel = jobject.getInt("channel");
                                                deviceItem.devInfoExt.setDeviceUUID(deviceItem.uuid);
                                                deviceItem.devInfoExt.setDlnaChannel(channel);
                                                deviceItem.devInfoExt.setDlnaCurrentVolume(volume);
                                                slaves.add(deviceItem);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Parse errors are only printed. The slaves built before
                                        // the failing entry are still delivered below, so a bad
                                        // entry yields a shorter list rather than an error.
                                        e.printStackTrace();
                                    }
                                    if (callback != null) {
                                        callback.onSlaveList(slaves);
                                    }
                                } else {
                                    onFailure(new Exception("err"));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Sends a preset command with type URL-encoded as UTF-8. When AppConfig.hexEncodeHashNames is
     * set and type contains "#", that URI is replaced by a timer command. Its argument is
     * ByteStringUtils.bytesToHex of type's default-charset bytes, upper-cased. The caller's
     * callback receives the client's result unchanged.
     */
    public static void sendEncodedCommand(DeviceItem device, String type, final EmptyResultCallback callback) {
        final String ipAddress = device.IP;
        HttpClient client = HttpClient.getClient(device);
        String uri = "";

        try {
            uri = DeviceCommands.buildPresetCommand(device, URLEncoder.encode(type, "utf-8"));
        } catch (UnsupportedEncodingException e2) {
            // Java always supports UTF-8, so this branch is not reached; if it were, uri would
            // stay empty.
            e2.printStackTrace();
        }

        if (AppConfig.hexEncodeHashNames && type.contains("#")) {
            String timerType = ByteStringUtils.bytesToHex(type.getBytes()).toUpperCase();
            uri = DeviceCommands.buildTimerCommand(device, timerType);
        }

        List<Param> params = new ArrayList<Param>();
        params.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));
        client.getWithHeaders(params, uri, callback);
    }

    /**
     * The request goes to the master and carries the slave's IP and the new name. The one-argument
     * URLEncoder.encode uses the platform default charset. The finished URI is printed to standard
     * output.
     */
    public static void setSlaveDeviceName(DeviceItem master, DeviceItem slave, String name, EmptyResultCallback callback) {
        HttpClient client = HttpClient.getClient(master);
        String uri = DeviceCommands.buildPairCommand(master, slave.IP, URLEncoder.encode(name));
        System.out.println("setSlaveDeviceName:" + uri);
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));
        client.getWithHeaders(params, uri, callback);
    }

    /**
     * Sends an account command built from option and passes the response body unparsed to
     * callback.onResult. A null result or a transport failure goes to callback.onError, and a null
     * callback turns the call into fire-and-forget.
     */
    public static void setDeviceOption(DeviceItem device, String option, final StringCallback callback) {
        HttpClient client = HttpClient.getClient(device);
        String uri = DeviceCommands.buildAccountCommand(device, option);
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));
        client.getWithHeaders(params, uri,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResponse response = (HttpResponse) result;
                            if (response == null) {
                                onFailure(new Exception("err"));
                            } else {
                                if (callback != null) {
                                    callback.onResult(response.body);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Wraps the response the same way as setDeviceOption, for a group command built from mode.
     */
    public static void setDeviceMode(DeviceItem device, String mode, final StringCallback callback) {
        HttpClient client = HttpClient.getClient(device);
        String uri = DeviceCommands.buildGroupCommand(device, mode);


        List<Param> params = new ArrayList<Param>();
        params.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));

        client.getWithHeaders(params, uri,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResponse response = (HttpResponse) result;
                            if (response == null) {
                                onFailure(new Exception("err"));
                            } else {
                                if (callback != null) {
                                    callback.onResult(response.body);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Wraps the response the same way as setDeviceOption, for a route command built from mode; the
     * URI is logged first.
     */
    public static void exitGroup(DeviceItem device, String mode, final StringCallback callback) {
        HttpClient client = HttpClient.getClient(device);
        String uri = DeviceCommands.buildRouteCommand(device, mode);
        AppLog.d("MUZO-UI", "exitGroup:" + uri);

        List<Param> params = new ArrayList<Param>();
        params.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));

        client.getWithHeaders(params, uri,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResponse response = (HttpResponse) result;
                            if (response == null) {
                                onFailure(new Exception("err"));
                            } else {
                                if (callback != null) {
                                    callback.onResult(response.body);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }

                    }
                });
    }

    /**
     * Reads the player status and reports its securemode and, for mode "1", its psk. Transport
     * failures and null results go to onError; every parsed or unparsed body ends in onResult.
     */
    public static void fetchSecureMode(DeviceItem device, final SecureModeCallback callback) {
        HttpClient client = HttpClient.getClient(device);
        String uri = DeviceCommands.buildPlayerCommand(device);

        List<Param> params = new ArrayList<Param>();
        params.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));

        client.getWithHeaders(params, uri,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResponse response = (HttpResponse) result;
                            if (response == null) {
                                onFailure(new Exception("err"));
                            } else {
                                // Drop a trailing comma before the closing brace so the JSON parses
                                if (response.body.length() > 7
                                        && response.body.endsWith("\",}")) {
                                    // Removes the last three characters and appends a quote and a
                                    // brace; for example, {"securemode":"0",} becomes
                                    // {"securemode":"0"}. Bodies of seven characters or fewer are
                                    // left unchanged. The shared response object's body is changed
                                    // in place.
                                    response.body = response.body.substring(0, response.body.length()
                                            - "\",}".length()) + "\"}";
                                }
                                // Both values start empty. If parsing fails, or securemode is
                                // neither "0" nor "1", the final onResult below delivers what was
                                // read so far. A missing securemode key therefore yields ("", "")
                                // through onResult, not onError.
                                String psk = "";
                                String securemode = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body);
                                    securemode = jsonObject.getString("securemode");
                                    // Mode "0" always reports an empty psk. Mode "1" reports the
                                    // psk key when present and "" otherwise. Each branch returns,
                                    // so the callback fires only once.
                                    if (securemode.equals("0")) {
                                        psk = "";
                                        if (callback != null) {
                                            callback.onResult(psk, securemode);
                                        }
                                        return;
                                    } else if (securemode.equals("1")) {
                                        if (jsonObject.has("psk")) {
                                            psk = jsonObject.getString("psk");
                                        } else {
                                            psk = "";
                                        }

                                        if (callback != null) {
                                            callback.onResult(psk, securemode);
                                        }
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (callback != null) {
                                    callback.onResult(psk, securemode);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * Sets a slave's channel through the master, sending the slave's IP and the channel. There is
     * no callback: a response is only logged and failures are ignored, so callers learn nothing of
     * the outcome.
     */
    public static void setSlaveChannel(DeviceItem master, DeviceItem slave, final int channel) {
        String ipAddress1 = slave.IP;
        HttpClient client = HttpClient.getClient(master);
        final String uri = DeviceCommands.buildNamedIndexCommand(master, ipAddress1, channel);
        AppLog.d("MUZO-UI", "slaveChannel" + uri);

        List<Param> params = new ArrayList<Param>();
        params.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));

        client.getWithHeaders(params, uri,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResponse response = (HttpResponse) result;
                            if (response == null) {
                                onFailure(new Exception("err"));
                            } else {
                                AppLog.d("MUZO-UI", "slaveChannel " + response.body + "channel=" + channel);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    /**
     * Works like setSlaveChannel but for volume; transport failures are printed instead of
     * ignored.
     */
    public static void setSlaveVolume(DeviceItem master, DeviceItem slave, final int volume) {
        String ipAddress1 = slave.IP;

        HttpClient client = HttpClient.getClient(master);
        final String uri = DeviceCommands.buildNamedLevelCommand(master, ipAddress1, volume);
        AppLog.d("MUZO-UI", "slaveVolume" + uri);

        List<Param> params = new ArrayList<Param>();
        params.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));

        client.getWithHeaders(params, uri,
                new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result == null) {
                            onFailure(new Exception("err"));
                        } else {
                            HttpResponse response = (HttpResponse) result;
                            if (response == null) {
                                onFailure(new Exception("err"));
                            } else {
                                AppLog.d("MUZO-UI", "slaveVolume " + response.body + "Volume=" + volume);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Queries a slave's version information through the master and hands the caller's callback
     * straight to the client, so it receives the raw result or failure.
     */
    public static void querySlaveInfo(DeviceItem master, DeviceItem slave, EmptyResultCallback callback) {
        String ipAddress1 = slave.IP;
        HttpClient client = HttpClient.getClient(master);
        String uri = DeviceCommands.buildVersionValueCommand(master, ipAddress1);
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("Accept-Language", LanguageUtils.getLanguageTag()));
        client.getWithHeaders(params, uri, callback);
    }


}
