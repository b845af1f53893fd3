/*
 * Signs a device in: login builds a JSON body from fixed app details, two values that TuneInUtils
 * reads from the Context, and the given language. It posts that body with an API-key header to
 * UrlConfig.refreshUrl through the shared TuneInHttpClient and parses the reply into a
 * ProfileResponse. Each path through the response handler calls exactly one ProfileCallback
 * method. One Gson instance per service serializes the request and parses the reply.
 */
package com.zentalia.tuneIn.auth;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zentalia.tuneIn.model.ProfileResponse;
import com.zentalia.tuneIn.request.Request2;
import com.zentalia.tuneIn.callback.ProfileCallback;
import com.zentalia.tuneIn.utils.StringUtils;
import com.zentalia.tuneIn.utils.TuneInUtils;
import com.zentalia.tuneIn.utils.UrlConfig;
import com.zentalia.tuneIn.utils.http.BaseHttpClient;
import com.zentalia.tuneIn.utils.http.HttpResponse;
import com.zentalia.tuneIn.utils.http.TuneInHttpClient;

import java.util.ArrayList;
import java.util.List;

public class LoginService {

    private Context context;
    private Gson gson;

    public LoginService(Context context) {
        this.context = context;
        gson = new Gson();
    }

    public void login(String language, final ProfileCallback callback) {

        List<BaseHttpClient.HeaderPair> headers = new ArrayList<>();
        BaseHttpClient.HeaderPair header = new BaseHttpClient.HeaderPair("x-api-key", "YOUR_API_KEY");
        BaseHttpClient.HeaderPair header2 = new BaseHttpClient.HeaderPair("Content-Type", "application/json");
        headers.add(header);
        headers.add(header2);

        // 构建请求体
        Request2 request = new Request2();
        Request2.AppInfo2 app = new Request2.AppInfo2();
        app.setKey("YOUR_APP_KEY");
        app.setName("YOUR_APP_NAME");
        app.setVersion("1.0");
        request.setApp(app);

        Request2.Device2 device = new Request2.Device2();
        device.setMacAddress(TuneInUtils.getLatitude(context));
        device.setDeviceName(TuneInUtils.getLongitude(context));
        request.setDevice(device);
        request.setLanguage(language);
        // Gson leaves out fields that are still null by default, so a null language drops the
        // "language" key from the body instead of sending null.
        String body = gson.toJson(request);

        // 使用自定义头发送请求
        TuneInHttpClient.getInstance().postWithHeaders(UrlConfig.refreshUrl, new BaseHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    // Every failure path in this method passes 500 as the code, so the code never
                    // carries the real HTTP status.
                    callback.onError(new Exception("服务器异常"), 500);
                } else {
                    HttpResponse responseItem = (HttpResponse) response;
                    // The body is parsed whatever its status, so an error body can still parse. A
                    // missing body or profile counts as failure.
                    ProfileResponse response2 = gson.fromJson(responseItem.bodyString, ProfileResponse.class);
                    Log.d("LOGIN_TAG", "" + responseItem.bodyString);
                    // Success needs a parsed response, a profile and a non-empty profile id; for
                    // example a body of {} parses to a response whose profile is null, so it goes
                    // to onError.
                    if (response2 == null || response2.getProfile() == null
                            || StringUtils.isEmpty(response2.getProfile().getId())) {
                        callback.onError(new Exception("获取失败"), 500);
                    } else {
                        callback.onSuccess(response2);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e("LOGIN_TAG", "e=" + e);
                callback.onError(e, 500);
            }
        }, headers, body);
    }
}
