/*
 * Links a speaker device to an Alexa account by talking to the device and to the sign-in token
 * endpoint. The profile calls fetch the device's client name, id and secret, optionally
 * AES-encrypted with a key taken from the device uuid. They parse these into an AlexaProfileInfo
 * and pick a redirect URL by profile name. requestAccessToken then trades an authorization code
 * plus that profile for tokens, and sendAuthRequest can pass tokens on to the device. getUserInfo
 * goes through the device's DLNA service, while the other device calls build a URL and hand the
 * caller's callback straight to an HTTP GET.
 */
package com.galsaza.action.alexa;

import android.text.TextUtils;

import com.galsaza.action.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaLoginResult;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient.Param;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.baiduvoice.dueros.DuerosCommands;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.util.AesCipher;

import config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaActions {
    private final static String TAG = "AMAZON-ALEXA";

    /** The sign-in service's token endpoint; a setting (system property "alexa.token.url"). */
    public static String tokenUrl = System.getProperty("alexa.token.url", "https://api.amazon.com/auth/o2/token");

    /**************************
     * Get Alexa Profile
     **************************/
    public static void getAlexaProfile(final DeviceItem dev, final EmptyResultCallback callback)
    {
        // The HTTP client is bound to this device, so the GET goes to the device itself rather
        // than to an outside server.
        HttpClient httpCli = HttpClient.getClient(dev);
        String strUrl = DuerosCommands.getProfileCommand(dev);

        AppLog.loge(TAG, "getAlexaProfile url: " + strUrl);

        // The reply arrives asynchronously; the callback below turns the raw HttpResponse into an
        // AlexaProfileInfo before passing it on.
        httpCli.get(strUrl, new EmptyResultCallback()
        {
            @Override
            public void onSuccess(Object result) {
                // A null result is sent through onFailure, so the caller sees a single failure
                // path that logs the error and forwards it.
                if(result == null) { onFailure(new Exception("err")); return; }
                HttpResponse resp = (HttpResponse)result;

                if(resp == null) { onFailure(new Exception("err")); return; }
                AlexaProfileInfo info = new AlexaProfileInfo();
                String responseBody = resp.body;
                AppLog.loge(TAG, "getAlexaProfile   onSuccess");
                // dsn is set before parsing so it stays on the returned object. parseAlexaProfile
                // returns null for an empty body or invalid JSON, and in that case the caller's
                // onSuccess receives null.
                info.dsn = dev.devStatus.uuid;
                info = parseAlexaProfile(info, responseBody);
                if (callback != null) callback.onSuccess(info);
            }

            @Override
            public void onFailure(Exception error)
            {
                AppLog.loge(TAG, "getAlexaProfile   onFailure  : " + error.getMessage());
                if(callback != null) callback.onFailure(error);
            }
        });
    }
    /**************************
     * Get Alexa Profile (encrypted)
     **************************/
    public static void getAlexaProfileSafe(final DeviceItem dev, final EmptyResultCallback callback)
    {
        HttpClient httpCli = HttpClient.getClient(dev);
        // Follows the same flow as getAlexaProfile, except that the response body is AES-decrypted
        // before it is parsed.
        String strUrl = AlexaUrls.getAlexaProfileSafeUrl(dev);

        AppLog.loge(TAG, "getAlexaProfilewithSafeWay url: " + strUrl);

        httpCli.get(strUrl, new EmptyResultCallback()
        {
            @Override
            public void onSuccess(Object result) {
                if(result == null) { onFailure(new Exception("err")); return; }
                HttpResponse resp = (HttpResponse)result;

                if(resp == null) { onFailure(new Exception("err")); return; }
                AlexaProfileInfo info = new AlexaProfileInfo();
                String responseBody = resp.body;
                String key = "";
                // The decryption key is the first 16 characters of the device uuid; any characters
                // after those are ignored.
                if (dev != null && StringUtils.isBlank(dev.devStatus.uuid) == false)
                {
                    key = dev.devStatus.uuid.substring(0, 16);
                }
                AesCipher.getInstance();
                responseBody = AesCipher.decrypt(responseBody, key);
                AppLog.loge(TAG, "getAlexaProfile   onSuccess");
                info.dsn = dev.devStatus.uuid;
                info = parseAlexaProfile(info, responseBody);
                if (callback != null) callback.onSuccess(info);
            }

            @Override
            public void onFailure(Exception error)
            {
                AppLog.loge(TAG, "getAlexaProfile   onFailure  : " + error.getMessage());
                if(callback != null) callback.onFailure(error);
            }
        });
    }

    /***
     * Parse Alexa Profile
     */
    public static AlexaProfileInfo parseAlexaProfile(AlexaProfileInfo info, String response)
    {
        // Returns null for a null or empty response, or for a body that is not valid JSON. The
        // device's plain-text replies "unknown command" and "Failed" skip parsing and return info
        // unchanged. A JSON object missing any of name, client_id or client_secret is also
        // returned unchanged. Only when all three keys are present are the fields copied and a
        // redirect URL chosen.
        if(!TextUtils.isEmpty(response))
        {
            if (response == null || (!response.equals("unknown command") && !response.equals("Failed")))
            {
                try {
                    JSONObject jsonbj = new JSONObject(response);
                    if (jsonbj.has("name") && jsonbj.has("client_id") && jsonbj.has("client_secret")) {
                        info.name = jsonbj.getString("name");
                        info.client_id = jsonbj.getString("client_id");
                        info.client_secert = jsonbj.getString("client_secret");
                        setServerUrl(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    info = null;
                }
            }
            return info;
        }
        return null;
    }


    /**
     * Chooses the redirect URL by the exact, case-sensitive profile name, and any unlisted name
     * gets the same URL as "Edge". info.name must be non-null. The beta suffix is added only after
     * the URL is chosen. For example, "PIKA" with alexaBeta on keeps PIKA's URL and becomes
     * "PIKA_BETA".
     */
    public static void setServerUrl(AlexaProfileInfo info)
    {
        if(info != null)
        {
            if(info.name.equals("jam_hx_p590"))
            {
                info.url = "https://a011.alexa-redirect.example/alexa.php";
            }
            else if(info.name.equals("AudClick"))
            {
                info.url = "https://a002.alexa-redirect.example/alexa.php";
            }
            else if(info.name.equals("Edge"))
            {
                info.url = "https://a000.alexa-redirect.example/alexa.php";
            }
            else if(info.name.equals("PIKA"))
            {
                info.url = "https://a004.alexa-redirect.example/alexa.php";
            }
            else if(info.name.equals("WB_22"))
            {
                info.url = "https://a003.alexa-redirect.example/alexa.php";
            }
            else
            {
                info.url = "https://a000.alexa-redirect.example/alexa.php";
            }
            if(AppConfig.alexaBeta)
                info.name = info.name + "_BETA";
        }
    }

    /**************************
     * Request Access Token
     **************************/
    public static synchronized void requestAccessToken(final AlexaProfileInfo info, String authorizationCode, final AlexaCallback callback)
    {
        // When info is null nothing is sent and the callback is never called. The method is
        // synchronized on the AlexaActions class.
        if(info != null) {
            List<Param> headParams = new ArrayList<Param>();
            headParams.add(new Param("Host", "api.amazon.com"));
            headParams.add(new Param("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"));

            List<Param> bodyParams = new ArrayList<Param>();
            // This is the OAuth 2 authorization-code grant: the code plus the profile's client id
            // and secret, all sent as a URL-encoded form.
            bodyParams.add(new Param("grant_type", "authorization_code"));
            bodyParams.add(new Param("code", authorizationCode));
            bodyParams.add(new Param("client_id", info.client_id));
            bodyParams.add(new Param("client_secret", info.client_secert));
            try {
                // The redirect URI is sent URL-decoded. If decoding throws, this parameter is left
                // out of the form entirely.
                bodyParams.add(new Param("redirect_uri", URLDecoder.decode(info.url, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            HttpClient2 client = HttpClient2.getInstance();
            String url = tokenUrl;
            client.postHeadersAndForm(url, new EmptyResultCallback()
            {
                @Override
                public void onSuccess(Object result) {

                    // A null result goes to onFailure, which reports error code -1001 to the
                    // caller.
                    if(result == null) { this.onFailure(new Exception("err")); return; }
                    HttpResponse resp = (HttpResponse)result;

                    if(resp == null) { onFailure(new Exception("err")); return; }
                    String responseBody = resp.body;
                    AlexaLoginResult alexaLoginResponse = new AlexaLoginResult();
                    try
                    {
                        JSONObject obj = new JSONObject(responseBody);
                        // tokenLabel is set only after the body parses as JSON, so an unparsable
                        // body yields a result with every field at its default.
                        alexaLoginResponse.tokenLabel = "access_token";
                        // Each token field is optional, and a key absent from the reply leaves
                        // that field at its default.
                        if (obj.has("access_token"))
                        {
                            alexaLoginResponse.accessToken = obj.getString("access_token");
                        }
                        if(obj.has("refresh_token"))
                        {
                            alexaLoginResponse.refreshToken = obj.getString("refresh_token");
                        }
                        if(obj.has("token_type"))
                        {
                            alexaLoginResponse.tokenType = obj.getString("token_type");
                        }
                        if(obj.has("expires_in"))
                        {
                            alexaLoginResponse.expiresIn = obj.getString("expires_in");
                        }
                    }
                    catch (JSONException j)
                    {
                        j.printStackTrace();
                    }
                    finally {
                        // This runs even after a JSON error, so the caller always gets onSuccess2
                        // for a non-null response, with whatever fields were filled in.
                        callback.onSuccess2(alexaLoginResponse);
                    }
                }

                @Override
                public void onFailure(Exception error) {

                    if(callback != null) {
                        // -1001 marks either a failed token request or a null response.
                        callback.onError(-1001, error);
                    }
                }
            }, headParams, bodyParams);
        }
    }

    /**************************
     * Get Account Status
     **************************/
    public static void getAccountStatus(final DeviceItem dev, final EmptyResultCallback callback)
    {
        HttpClient httpCli = HttpClient.getClient(dev);
        String strUrl = AlexaUrls.getAccountStatusUrl(dev);

        // The callback is passed straight through, so it receives the raw HTTP result without any
        // parsing.
        httpCli.get(strUrl, callback);
    }


    /**************************
     * Get SDK User Info
     **************************/
    public static void getUserInfo(DeviceItem device, String cmd, final AlexaCallback callback)
    {
        // Nothing happens when device is null. The command goes through the DLNA service
        // registered for the device uuid. Error -300 means no service is registered, and -301
        // means the service call failed; the underlying cause is only logged.
        if(device != null)
        {
            DlnaService service = DlnaServiceManager.getInstance().getDlnaService(device.uuid);

            if(service == null)
            {
                if(callback != null) callback.onError(-300, new Exception("dlna service is null"));
                return;
            }

            service.getUserInfo(cmd, new ServiceCallback()
            {
                @Override
                public void onSuccess(Map obj) {

                    if(callback != null)
                    {
                        // The reply's "Result" entry is read and parsed only when a callback
                        // exists. It must be present, or toString throws.
                        String res = obj.get("Result").toString();
                        AppLog.loge(TAG, "getUserInfo  onSuccess: " + res);
                        AlexaLoginResult result = parseUserInfo(res);
                        callback.onSuccess2(result);
                    }

                }

                @Override
                public void onFailure(Throwable error) {
                    AppLog.loge(TAG, "getUserInfo  onFailure: " + error.getLocalizedMessage());
                    if(callback != null) callback.onError(-301, new Exception("Get User Info Failed."));
                }

            });
        }
    }

    /**
     * Never returns null. A reply without a "msg" key, or one that is not JSON, yields msg "not
     * login".
     */
    private static AlexaLoginResult parseUserInfo(String response)
    {
        AlexaLoginResult result = new AlexaLoginResult();
        try {
            JSONObject jsonbj = new JSONObject(response);
            if(jsonbj.has("msg"))
            {
                result.msg = jsonbj.getString("msg");
            }
            else
                result.msg = "not login";
        } catch (JSONException e) {
            e.printStackTrace();
            result.msg = "not login";
        }
        return result;
    }

    /**************************
     * Send Auth Request
     **************************/
    public static void sendAuthRequest(final DeviceItem dev, final String accessToken, final String refreshToken, final EmptyResultCallback callback)
    {
        HttpClient httpCli = HttpClient.getClient(dev);
        // Builds the device command carrying both tokens; the device's raw reply goes to the
        // callback unchanged.
        String strUrl = DuerosCommands.getAccessTokenCommand(dev, accessToken, refreshToken);

        httpCli.get(strUrl, callback);
    }

    /**************************
     * Refresh Token
     **************************/
    public static void sendAuthRefresh(final DeviceItem dev, final String refreshToken, final String clientId, final EmptyResultCallback callback)
    {
        HttpClient httpCli = HttpClient.getClient(dev);
        // The refresh URL is built for the device and sent with the device's client, unlike
        // requestAccessToken, which posts to tokenUrl.
        String strUrl = AlexaUrls.getAuthRefreshUrl(dev, refreshToken, clientId);

        httpCli.get(strUrl, callback);
    }

    /**************************
     * Get Alexa Devices
     **************************/
    public static void getAlexaDevices(final DeviceItem dev, final EmptyResultCallback callback)
    {
        HttpClient httpCli = HttpClient.getClient(dev);
        String strUrl = AlexaUrls.getAlexaDevicesUrl(dev);

        httpCli.get(strUrl, callback);
    }

    /**************************
     * Send Alexa Command
     **************************/
    public static void sendAlexaCommand(final DeviceItem dev, final String command, final EmptyResultCallback callback)
    {
        HttpClient httpCli = HttpClient.getClient(dev);
        // AlexaUrls builds the URL from the command string; the reply is passed on without
        // parsing.
        String strUrl = AlexaUrls.getAlexaCommandUrl(dev, command);

        httpCli.get(strUrl, callback);
    }

    /**************************
     * Get Alexa Language
     **************************/
    public static void getAlexaLanguage(final DeviceItem dev, final EmptyResultCallback callback)
    {
        HttpClient httpCli = HttpClient.getClient(dev);
        String strUrl = AlexaUrls.getAlexaLanguageUrl(dev);

        httpCli.get(strUrl, callback);
    }


    /**************************
     * Send Alexa Action
     **************************/
    public static void sendAlexaAction(final DeviceItem dev, final int action, final EmptyResultCallback callback)
    {
        HttpClient httpCli = HttpClient.getClient(dev);
        // The action is an integer code that AlexaUrls turns into the request URL.
        String strUrl = AlexaUrls.getAlexaActionUrl(dev, action);

        httpCli.get(strUrl, callback);
    }


    /**
     * Receives results from requestAccessToken and getUserInfo. The error codes this class uses
     * are -1001, -300 and -301.
     */
    public interface AlexaCallback
    {
        public void onSuccess2(AlexaLoginResult result);
        public void onError(int errorCode, Exception error);
    }
}
