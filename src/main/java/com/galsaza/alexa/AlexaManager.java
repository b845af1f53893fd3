/*
 * Decides, for one device, whether the app should show the Alexa login page or load the Alexa
 * profile, and reports the outcome through AlexaCallback. checkLoginStatus asks the device's DLNA
 * service for ALEXA user info. A logged-in reply ends in onLoggedIn. A not-logged-in reply, like a
 * successful logOut, goes to requestSplash when AppConfig.alexaSplashEnabled is set, and otherwise
 * to onLoginRequired. requestSplash either jumps straight to chooseProfileLoader or fetches a
 * signed splash reply whose status picks the login page or the profile. chooseProfileLoader picks
 * the AVS or the plain profile request, and both feed AlexaActions.parseAlexaProfile before
 * onProfileLoaded or onError.
 */
package com.galsaza.alexa;

import android.text.TextUtils;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.pure.discovr.R;
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.action.alexa.AlexaKeys;
import com.galsaza.action.alexa.AlexaRequests;
import com.galsaza.view.pagesmsccontent.baiduvoice.dueros.DuerosCommands;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaSigningInterceptor;
import com.galsaza.model.alexa.AlexaSplashInfo;
import com.galsaza.model.amazon.AlexaLoginResult;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.util.AesCipher;

import config.AppConfig;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaManager {

    /** The splash service's address; a setting (system property "alexa.splash.url"). */
    public static String splashUrl = System.getProperty("alexa.splash.url", "https://api.vendor.example/apiv1/service/alexasplash?appname=%s&ostype=%s");

    /**
     * 通过设备端检查Alexa是否已经登录
     */
    public static void checkLoginStatus(final DeviceItem item, final AlexaCallback callback) {
        // A null item returns without touching the callback, so the caller hears nothing at all.
        if (item == null) return;
        // The DLNA service is looked up by the device uuid; no service means the query cannot be
        // sent.
        DlnaService deviceService = DlnaServiceManager.getInstance().getService(item.uuid);
        if (deviceService == null) {
            if (callback != null) {
                callback.onError(new Exception("dlna service is null"));
            }
            return;
        }
        deviceService.getUserInfo("ALEXA", new ServiceCallback() {
            @Override
            public void onSuccess(Map status) {
                // A reply without a "Result" entry is reported with the same message as a missing
                // service.
                if (status == null || !status.containsKey("Result")) {
                    if (callback != null) {
                        callback.onError(new Exception("dlna service is null"));
                    }
                } else {
                    String result = status.get("Result").toString();
                    AppLog.dApi("AMAZON-ALEXA", " getUserInfo  onSuccess: " + result);
                    // parseUserInfo never returns null. Malformed JSON or a reply with no "msg"
                    // both become "not login", so a reply of "{}" leads to the splash or login
                    // path rather than to an error.
                    AlexaLoginResult loginResult = parseUserInfo(result);
                    // The match is exact, so any other text, such as "Login" or "error", falls
                    // through to onError.
                    if ("login".equals(loginResult.msg)) {
                        if (callback != null) {
                            callback.onLoggedIn();
                        }
                    } else if ("not login".equals(loginResult.msg)) {
                        if (AppConfig.alexaSplashEnabled) {
                            requestSplash(item, callback);
                        } else {
                            if (callback != null) {
                                callback.onLoginRequired();
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(new Exception("getUserInfo msg wrong"));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                AppLog.dApi("AMAZON-ALEXA", "getUserInfo  onFailure: " + error.getLocalizedMessage());
                if (callback != null) {
                    callback.onError(new Exception("Get User Info Failed."));
                }
            }
        });
    }

    /**
     * Alexa Logout
     */
    public static void logOut(final DeviceItem item, final AlexaCallback callback) {
        // The result of the logout request is ignored. Any success is treated like a "not login"
        // answer from checkLoginStatus and goes through the same splash-or-login choice.
        HttpClient.getClient(item).get(AlexaRequests.logOutRequest(item), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AppLog.dApi("AMAZON-ALEXA", "alexaLogOut  onSuccess");
                if (AppConfig.alexaSplashEnabled) {
                    requestSplash(item, callback);
                } else {
                    if (callback != null) {
                        callback.onLoginRequired();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                AppLog.dApi("AMAZON-ALEXA", "alexaLogOut  onFailure: " + e.getLocalizedMessage());
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 请求闪屏
     */
    private static void requestSplash(final DeviceItem selected, final AlexaCallback callback) {
        // With skipAlexaSplash set, no network call is made and the flow acts as if the splash had
        // answered status 1.
        if (AppConfig.skipAlexaSplash) {
            chooseProfileLoader(selected, callback);
        } else {
            // splashUrl must hold two %s slots, filled with the app name and then "android". Extra
            // slots would make String.format throw, while fewer slots just drop the extra
            // arguments.
            String url = String.format(splashUrl,
                    WAApplication.appResources.getString(R.string.app_name), "android");

            // A new BasicAWSCredentials is built from AlexaKeys on every getCredentials call, so
            // refresh has nothing to do.
            AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {
                @Override
                public AWSCredentials getCredentials() {
                    return new BasicAWSCredentials(AlexaKeys.getAccessKey(), AlexaKeys.getSecurityKey());
                }

                @Override
                public void refresh() {
                }
            };

            // The interceptor receives the credentials provider, the service name "execute-api"
            // and the region "us-east-1", which it uses to sign the splash request.
            AlexaSigningInterceptor alexaInterceptor = new AlexaSigningInterceptor(credentialsProvider, "execute-api", "us-east-1");
            // A new client is built for each splash request, with a 15 second connect timeout and
            // the signing interceptor applied to its calls.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(alexaInterceptor).build();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // The enqueued call runs asynchronously, and OkHttp invokes these callbacks on its own
            // worker thread. Any AlexaCallback method reached from here therefore runs off the
            // main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppLog.dApi("AMAZON-ALEXA", "alexaSplash onFailure: " + e.getLocalizedMessage());
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The HTTP status code is not checked, so whatever body comes back is parsed.
                    // The bytes are decoded with the platform default charset.
                    String result = new String(response.body().bytes());
                    AppLog.dApi("AMAZON-ALEXA", " alexasplash  onResponse: " + result);
                    AlexaSplashInfo splashInfo = parseSplashInfo(result);
                    // parseSplashInfo returns null only when the body is not valid JSON or a
                    // numeric field is not a number.
                    if (splashInfo == null) {
                        if (callback != null) {
                            callback.onError(new Exception("alexasplash parseAlexaSplash error"));
                        }
                        return;
                    }

                    // Status 0 asks for the login page. Status 1 skips to the profile. Any other
                    // status is reported as an error; a reply with no "status" field counts as 0.
                    if (splashInfo.getStatus() == 0) {
                        if (callback != null) {
                            notifyCallback(callback);
                        }
                    } else if (splashInfo.getStatus() == 1) {
                        chooseProfileLoader(selected, callback);
                    } else {
                        if (callback != null) {
                            callback.onError(new Exception("alexasplash status wrong"));
                        }
                    }
                }
            });
        }
    }

    /**
     * Kept separate so that status 0 reports the same onLoginRequired outcome as the paths where
     * the splash is disabled.
     */
    private static void notifyCallback(AlexaCallback callback) {
        if (callback != null) {
            callback.onLoginRequired();
        }
    }

    /**
     * 看设备是否支持用AVS的接口去取Profile
     */
    private static void chooseProfileLoader(DeviceItem item, AlexaCallback callback) {
        // support stays false when there is no item or devStatus, which forces the plain Alexa
        // profile request.
        boolean support = false;
        if (item != null && item.devStatus != null) {
            int alexaVer = 0;
            if (!TextUtils.isEmpty(item.devStatus.alexa_ver)) {
                alexaVer = Integer.parseInt(item.devStatus.alexa_ver);
            }
            // An empty alexa_ver counts as 0, which is below the fixed threshold, so only firmware
            // reporting a version at or above it can use the AVS request.
            support = alexaVer >= 20180604;
        }

        // Both the app-wide flag and device support are needed. If either is missing,
        // fetchAlexaProfile is used.
        if (AppConfig.avsProfileEnabled && support) {
            fetchAvsProfile(item, callback);
        } else {
            fetchAlexaProfile(item, callback);
        }
    }

    /**
     * AVS profile
     */
    public static void fetchAvsProfile(final DeviceItem device, final AlexaCallback callback) {
        // On this path the device returns the profile AES-encrypted, and it must be decrypted
        // before parsing.
        HttpClient.getClient(device).get(AlexaRequests.avsProfileRequest(device), new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    HttpResponse response = (HttpResponse) result;
                    if (response != null) {
                        AlexaProfileInfo info = new AlexaProfileInfo();
                        String avsAesKey;
                        String cipher = response.body;
                        // The key is the first 16 characters of the device uuid; for example, a
                        // uuid of "ABCDEF0123456789XYZ" gives "ABCDEF0123456789". A blank uuid
                        // gives an empty key.
                        if (device == null || StringUtils.isBlank(device.devStatus.uuid)) {
                            avsAesKey = "";
                        } else {
                            avsAesKey = device.devStatus.uuid.substring(0, 16);
                        }
                        String profile = AesCipher.getInstance().decrypt(cipher, avsAesKey);
                        AppLog.dApi("AMAZON-ALEXA", "getAvsDevInfo   onSuccess  : " + profile);
                        // dsn is set to the full uuid before parsing. parseAlexaProfile fills in
                        // the rest or returns null, and a null result is reported as an error.
                        info.dsn = device.devStatus.uuid;
                        info = AlexaActions.parseAlexaProfile(info, profile);
                        if (callback != null) {
                            if (info != null) {
                                callback.onProfileLoaded(info);
                            } else {
                                callback.onError(new Exception("getAvsDevInfo parseAlexaProfile error"));
                            }
                        }
                    } else {
                        // The empty-result cases reuse onFailure, so they are logged and reported
                        // the same way as transport errors.
                        onFailure(new Exception("err"));
                    }
                } else {
                    onFailure(new Exception("err"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                AppLog.dApi("AMAZON-ALEXA", "getAvsDevInfo   onFailure  : " + e.getMessage());
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Alexa接口 fetch profile
     */
    public static void fetchAlexaProfile(final DeviceItem item, final AlexaCallback callback) {
        // This path sends DuerosCommands.getProfileCommand and treats the response body as
        // plaintext profile JSON, with no decryption.
        HttpClient.getClient(item).get(DuerosCommands.getProfileCommand(item), new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    HttpResponse response = (HttpResponse) result;
                    if (response != null) {
                        AlexaProfileInfo info = new AlexaProfileInfo();
                        String profile = response.body;
                        AppLog.dApi("AMAZON-ALEXA", " getAlexaProfile   onSuccess  : " + profile);
                        info.dsn = item.devStatus.uuid;
                        info = AlexaActions.parseAlexaProfile(info, profile);
                        if (callback != null) {
                            if (info != null) {
                                callback.onProfileLoaded(info);
                            } else {
                                callback.onError(new Exception("getAlexaProfile parseAlexaProfile error"));
                            }
                        }
                    } else {
                        onFailure(new Exception("err"));
                    }
                } else {
                    onFailure(new Exception("err"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                AppLog.dApi("AMAZON-ALEXA", "getAlexaProfile   onFailure  : " + e.getMessage());
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 解析响应的JSON数据
     */
    private static AlexaLoginResult parseUserInfo(String result) {
        // Only "msg" is read, and its value must exactly match "login" or "not login" for
        // checkLoginStatus to act on it. For example, {"msg":"login"} gives "login".
        AlexaLoginResult loginResult = new AlexaLoginResult();
        try {
            JSONObject response = new JSONObject(result);
            if (response.has("msg")) {
                loginResult.msg = response.getString("msg");
            } else {
                loginResult.msg = "not login";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loginResult.msg = "not login";
        }
        return loginResult;
    }

    /**
     * 解析splash 返回出的参数
     */
    private static AlexaSplashInfo parseSplashInfo(String result) {
        // Fields missing from the reply keep their AlexaSplashInfo defaults. Any JSONException,
        // such as a non-numeric "status" or "usehost", throws the object away and returns null.
        AlexaSplashInfo splashInfo = new AlexaSplashInfo();
        try {
            JSONObject response = new JSONObject(result);
            if (response.has("status")) {
                splashInfo.setStatus(response.getInt("status"));
            }
            if (response.has("usehost")) {
                splashInfo.setUseHost(response.getInt("usehost"));
            }
            if (response.has("percent")) {
                splashInfo.setPercent(response.getString("percent"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            splashInfo = null;
        }
        return splashInfo;
    }
}
