/*
 * Loads the root category list. The URL is UrlConfig.categoriesRootUrl followed by the common
 * parameters that TuneInUtils builds from the Context. It is fetched with authentication and
 * parsed into Categories. Status 200 leads to onSuccess, another status goes to onError with that
 * status, and a null response or a transport failure gives 500. Logging uses the same
 * getBrowseData tag as BrowseLoader, so lines from both loaders mix in the log.
 */
package com.zentalia.tuneIn.fetch;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zentalia.tuneIn.model.Categories;
import com.zentalia.tuneIn.callback.CategoriesCallback;
import com.zentalia.tuneIn.utils.TuneInUtils;
import com.zentalia.tuneIn.utils.UrlConfig;
import com.zentalia.tuneIn.utils.http.BaseHttpClient;
import com.zentalia.tuneIn.utils.http.HttpResponse;
import com.zentalia.tuneIn.utils.http.TuneInHttpClient;

public class CategoriesLoader {

    private Context context;
    private Gson gson;

    public CategoriesLoader(Context context) {
        this.context = context;
        gson = new Gson();
    }

    public void load(final  CategoriesCallback callback) {
        // The parameters are joined by plain concatenation; no separator is added here.
        String url = UrlConfig.categoriesRootUrl + TuneInUtils.buildCommonParams(context);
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
                        Categories result = gson.fromJson(responseItem.bodyString, Categories.class);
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
