/*
 * Loads a browse page from a URL the caller supplies, with authentication, and parses it into a
 * BrowseResult for a BrowseCallback. A 200 reply is parsed and any other status goes to onError
 * with that status. A null response or a transport failure reports 500. The raw response and its
 * body are written to the debug log under the getBrowseData tag.
 */
package com.zentalia.tuneIn.fetch;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zentalia.tuneIn.model.BrowseResult;
import com.zentalia.tuneIn.callback.BrowseCallback;
import com.zentalia.tuneIn.utils.http.BaseHttpClient;
import com.zentalia.tuneIn.utils.http.HttpResponse;
import com.zentalia.tuneIn.utils.http.TuneInHttpClient;

public class BrowseLoader {

    private Context context;
    private Gson gson;

    public BrowseLoader(Context context) {
        this.context = context;
        gson = new Gson();
    }

    public void load(String url, final BrowseCallback callback) {
        TuneInHttpClient.getInstance().getWithAuth(context, url, new BaseHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                Log.d("getBrowseData", "response=" + response);
                if (response == null) {
                    callback.onError(new Exception("服务器异常"),500);
                } else {
                    HttpResponse responseItem = (HttpResponse) response;
                    Log.d("getBrowseData", "responseItem.body=" + responseItem.bodyString);
                    if (responseItem.statusCode==200){
                        // Malformed JSON makes fromJson throw here, and then neither callback
                        // method is called from this handler.
                        BrowseResult result = gson.fromJson(responseItem.bodyString, BrowseResult.class);
                        callback.onSuccess(result);
                    }else{
                        callback.onError(new Exception("服务器异常"),responseItem.statusCode);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e("getBrowseData","e="+e);
                callback.onError(e,500);
            }
        });
    }

}
