/*
 * Handles the user's followed programs. load fetches UrlConfig.followsUrl plus the common
 * parameters and parses a 200 reply into Programs; addFavorite requests UrlConfig.favoritesUrl
 * with a guide id. Both call getWithAuth with the stored Context. load reports a non-200 status
 * with that status, and a null response or a transport failure with 500. addFavorite reports only
 * success or failure through EmptyCallback and drops the status and the exception.
 */
package com.zentalia.tuneIn.fetch;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zentalia.tuneIn.model.Programs;
import com.zentalia.tuneIn.callback.EmptyCallback;
import com.zentalia.tuneIn.callback.ProgramsCallback;
import com.zentalia.tuneIn.utils.TuneInUtils;
import com.zentalia.tuneIn.utils.UrlConfig;
import com.zentalia.tuneIn.utils.http.BaseHttpClient;
import com.zentalia.tuneIn.utils.http.HttpResponse;
import com.zentalia.tuneIn.utils.http.TuneInHttpClient;

public class ProgramLoader {

    private Context context;
    private Gson gson;

    public ProgramLoader(Context context) {
        this.context = context;
        gson = new Gson();
    }

    public void load(final ProgramsCallback callback) {
        String url = UrlConfig.followsUrl + TuneInUtils.buildCommonParams(context);
        TuneInHttpClient.getInstance().getWithAuth(context, url, new BaseHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    callback.onError(new Exception("获取失败"),500);
                } else {
                    HttpResponse responseItem = (HttpResponse) response;
                    if (responseItem.statusCode==200){
                        Programs programs = gson.fromJson(responseItem.bodyString, Programs.class);
                        callback.onSuccess(programs);
                    }else{
                        callback.onError(new Exception("获取失败"),responseItem.statusCode);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e,500);
            }
        });
    }

    public void addFavorite(String guideId, final EmptyCallback callback) {
        // guideId is formatted in as given, without encoding; a null guideId becomes the text
        // "null" in the URL.
        String url = String.format(UrlConfig.favoritesUrl, guideId);
        url += TuneInUtils.buildCommonParams(context);
        Log.d("FAVORITES_TAG", "url=" + url);
        TuneInHttpClient.getInstance().getWithAuth(context, url, new BaseHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                Log.d("FAVORITES_TAG", "reponse=" + response);
                if (response == null) {
                    callback.onFailure();
                } else {
                    HttpResponse responseItem = (HttpResponse) response;
                    Log.d("FAVORITES_TAG", "responseItem=" + responseItem.bodyString);
                    // Only status 200 counts as success; any other status, other 2xx codes
                    // included, calls onFailure, and the body is read only for logging.
                    if (responseItem.statusCode == 200) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // onFailure runs before the exception is logged, and the exception itself never
                // reaches the caller.
                callback.onFailure();
                Log.d("FAVORITES_TAG", "e=" + e);
            }
        });
    }
}
