/*
 * Searches profiles for a text query and returns the matches as Channels. loadChannels fills the
 * two placeholders of UrlConfig.profilesSearchUrl with the literal "true" and the encoded query.
 * It then appends the common parameters and fetches with authentication. Status 200 is parsed into
 * Channels and another status goes to onError with that status. A null response or a transport
 * error reports 500 with a new exception.
 */
package com.zentalia.tuneIn.fetch;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.zentalia.tuneIn.model.Channels;
import com.zentalia.tuneIn.callback.ChannelsCallback;
import com.zentalia.tuneIn.utils.TuneInUtils;
import com.zentalia.tuneIn.utils.UrlConfig;
import com.zentalia.tuneIn.utils.http.BaseHttpClient;
import com.zentalia.tuneIn.utils.http.HttpResponse;
import com.zentalia.tuneIn.utils.http.TuneInHttpClient;

public class ChannelLoader {

    private Context context;
    private Gson gson;

    public ChannelLoader(Context context) {
        this.context = context;
        gson = new Gson();
    }

    public void loadChannels(String query, final ChannelsCallback callback) {
        String url = UrlConfig.profilesSearchUrl;
        // The query is percent-encoded before it goes into the URL.
        url = String.format(url, "true", Uri.encode(query));
        url += TuneInUtils.buildCommonParams(context);
        TuneInHttpClient.getInstance().getWithAuth(context, url, new BaseHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    callback.onError(new Exception("服务器异常"), 500);
                } else {
                    HttpResponse responseItem = (HttpResponse) response;
                    if (responseItem.statusCode==200){
                        Channels channels = gson.fromJson(responseItem.bodyString, Channels.class);
                        callback.onSuccess(channels);
                    }else{
                        callback.onError(new Exception("获取数据失败"), responseItem.statusCode);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(new Exception("服务器异常"),500);
            }
        });
    }
}
