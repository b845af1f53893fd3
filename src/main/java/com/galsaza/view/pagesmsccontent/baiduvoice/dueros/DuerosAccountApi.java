/*
 * Moves DuerOS login data between a speaker and the token service. getProfile asks the device for
 * its profile and yields an AlexaConfig holding its client id and secret. requestAccessToken sends
 * those, with an authorization code, to tokenUrl and yields the token fields as DuerosLoginInfo;
 * setAccessToken then hands a token to the device. getUserInfo asks the device's DLNA service for
 * its login state. Results and failures come back through the two callback interfaces, with
 * negative error codes.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.dueros;

import com.galsaza.action.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.AlexaConfig;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DuerosAccountApi {
    /** The DuerOS token service's address; a setting (system property "dueros.token.url"). */
    public static String tokenUrl = System.getProperty("dueros.token.url", "https://openapi.baidu.com/oauth/2.0/token");



    /**
     * Receives getProfile's outcome: a filled or default AlexaConfig, or an error code with its
     * cause.
     */
    public interface DuerosProfileCallback {
        void onProfile(AlexaConfig config);

        void onError(int errCode, Exception e);
    }

    /**
     * Receives either DuerosLoginInfo or an error code; shared by getUserInfo and
     * requestAccessToken.
     */
    public interface DuerosLoginCallback {
        void onLoginInfo(DuerosLoginInfo config);

        void onError(int errCode, Exception e);
    }

    public static void getUserInfo(DeviceItem deviceItem, String cookies, final DuerosLoginCallback callback) {
        // A missing device or uuid reports -301, and a device without a registered service reports
        // -302; in both cases no request is made.
        if (null == deviceItem || null == deviceItem.uuid) {
            if (null != callback) {
                callback.onError(-301, new Exception("dlna service is null"));
            }
            return;
        }

        DlnaService service = DlnaServiceManager.getInstance().getService(deviceItem.uuid);
        if (null == service) {
            if (null != callback) {
                callback.onError(-302, new Exception("dlna service is null"));
            }
            return;
        }
        service.requestUserInfo(cookies, new ServiceCallback() {

            @Override
            public void onSuccess(Map args) {
                // The device's reply is read from the "Result" entry; nothing is parsed when no
                // callback was given.
                if (null != callback) {
                    String jsonStr = args.get("Result").toString();
                    AppLog.log("MUZO-UI", "Dueros getUserInfo  onSuccess: " + jsonStr);
                    DuerosLoginInfo info = parseLoginInfo(jsonStr);
                    callback.onLoginInfo(info);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                AppLog.log("MUZO-UI", "dueros getUserInfo  onFailure: " + error.getLocalizedMessage());
                if (null != callback) {
                    // The cause is dropped; the callback gets -301 with a fixed message.
                    callback.onError(-301, new Exception("Get User Info Failed."));
                }
            }
        });
    }

    /**
     * Keeps only the "msg" field; a reply without it, or text that is not JSON, yields msg "not
     * login".
     */
    private static DuerosLoginInfo parseLoginInfo(String jsonStr) {
        DuerosLoginInfo config = new DuerosLoginInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            if (obj.has("msg")) {
                config.msg = obj.getString("msg");
            } else {
                config.msg = "not login";
            }


        } catch (JSONException e) {
            e.printStackTrace();
            config.msg = "not login";
        }
        return config;
    }

    public static void getProfile(final DeviceItem deviceItem, final DuerosProfileCallback callback) {
        // Sends the device's getAlexaProfile command through the per-device HttpClient.
        HttpClient.getClient(deviceItem).get(DuerosCommands.getProfileCommand(deviceItem), new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    // A null response is sent down the failure path, so the callback sees -300.
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse response = (HttpResponse) obj;
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                String r = response.body;

                AlexaConfig config = new AlexaConfig();
                // the profile carries the client secret, so its body is not logged
                AppLog.log("MUZO-UI", "Dueros getProfile   onSuccess");

                // The device uuid is set even when the body cannot be used, so every successful
                // reply gives the callback a config.
                config.userId = deviceItem.devStatus.uuid;
                // Bodies "unknown command" and "Failed" skip parsing, leaving accessToken, region
                // and language at their defaults.
                if (r != null && !r.equals("unknown command") && !r.equals("Failed")) {
                    try {
                        JSONObject o = new JSONObject(r);
                        // All three keys must be present, otherwise none is copied. The mapping is
                        // name to accessToken, client_id to region and client_secret to language,
                        // and requestAccessToken reads these back.
                        if (o.has("name") && o.has("client_id") && o.has("client_secret")) {
                            config.accessToken = o.getString("name");
                            config.region = o.getString("client_id");
                            config.language = o.getString("client_secret");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (callback != null) {
                    callback.onProfile(config);
                }

            }

            @Override
            public void onFailure(Exception e) {
                AppLog.log("MUZO-UI", "Dueros getProfile   onFailure  : " + e.getMessage());
                if (callback != null) {
                    callback.onError(-300, e);
                }
            }
        });
    }

    public synchronized static void requestAccessToken(AlexaConfig accountConfig, String code, final DuerosLoginCallback callback) {
        // Returns without calling the callback when accountConfig is null.
        if (accountConfig == null) {
            return;
        }

        List<HttpClient.Param> header = new ArrayList<>();
        header.add(new HttpClient.Param("Content-Type", "application/json"));
        // Posts form fields grant_type, code, client_id taken from accountConfig.region and
        // client_secret taken from accountConfig.language, with a JSON content-type header.
        List<HttpClient.Param> param = new ArrayList<>();
        param.add(new HttpClient.Param("grant_type",
                "authorization_code"));
        param.add(new HttpClient.Param("code", code));
        param.add(new HttpClient.Param("client_id",
                accountConfig.region));
        param.add(new HttpClient.Param("client_secret",
                accountConfig.language));
        try {
            // The stored alexaUrl is URL-decoded before use as redirect_uri; if decoding throws
            // UnsupportedEncodingException, the field is left out and the request still goes.
            param.add(new HttpClient.Param("redirect_uri",
                    URLDecoder.decode(accountConfig.alexaUrl, "UTF-8")));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HttpClient2.getInstance().postHeadersAndForm(tokenUrl, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse response = (HttpResponse) obj;
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                String token = response.body;
                try {
                    JSONObject o = new JSONObject(token);

                    DuerosLoginInfo info = new DuerosLoginInfo();
                    // Marked "access_token"; each token field below is copied only when present
                    // and otherwise keeps DuerosLoginInfo's default.
                    info.requestType = "access_token";
                    if (o.has("access_token")) {
                        info.access_token = o.getString("access_token");
                    }

                    if (o.has("refresh_token")) {
                        info.refresh_token = o.getString("refresh_token");
                    }

                    if (o.has("token_type")) {
                        info.token_type = o.getString("token_type");
                    }

                    if (o.has("expires_in")) {
                        info.expires_in = o.getString("expires_in");
                    }


                    callback.onLoginInfo(info);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Exception error) {
                if (callback != null) {
                    // Transport failures pass through with code -301 and the original exception.
                    callback.onError(-301, error);
                }
            }
        }, header, param);
    }

    /**
     * Sends the setAmazonAccessToken command built from accessToken and region; the caller's
     * callback is handed straight to the client.
     */
    public static void setAccessToken(DeviceItem item, String accessToken, String region, EmptyResultCallback callback) {
        HttpClient.getClient(item).get(DuerosCommands.getAccessTokenCommand(item, accessToken, region), callback);
    }

}
