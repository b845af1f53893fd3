/*
 * One shared client adds "Authorization: Bearer <access token>" to GET requests. It reads the
 * token afresh from TuneInUtils on each call, so a newly saved token applies to the next request.
 */
package com.zentalia.tuneIn.utils.http;

import android.content.Context;

import com.zentalia.tuneIn.model.ProfileResponse;
import com.zentalia.tuneIn.utils.TuneInUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The TuneIn client: GET requests carry the stored access token as a bearer token.
 */
public class TuneInHttpClient extends BaseHttpClient {

    private static TuneInHttpClient instance = null;

    public static synchronized TuneInHttpClient getInstance() {
        if (instance == null) {
            instance = new TuneInHttpClient();
        }
        return instance;
    }

    public void getWithAuth(Context context, String url, ResponseCallback callback) {
        List<HeaderPair> headers = new ArrayList<>();
        ProfileResponse token = TuneInUtils.getToken(context);
        // Without a stored token, its data or its access token, the request goes out with no
        // Authorization header.
        if (token != null && token.getData() != null && token.getData().getAccessToken() != null) {
            headers.add(new HeaderPair("Authorization", "Bearer " + token.getData().getAccessToken()));
        }
        get(url, headers, callback);
    }
}
