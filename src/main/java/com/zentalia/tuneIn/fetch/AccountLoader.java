/*
 * Fetches authenticated JSON from a URL the caller supplies and maps it to a model: loadAccount
 * yields an Account and loadItems yields Items. Both pass the URL and the stored Context to
 * TuneInHttpClient.getWithAuth. They accept the body only on status 200 and parse it with the
 * shared Gson. Any other status is reported as an error carrying that status. A null response or a
 * transport error is reported with code 500.
 */
package com.zentalia.tuneIn.fetch;

import android.content.Context;

import com.google.gson.Gson;
import com.zentalia.tuneIn.model.Account;
import com.zentalia.tuneIn.model.Items;
import com.zentalia.tuneIn.callback.AccountCallback;
import com.zentalia.tuneIn.callback.ItemsCallback;
import com.zentalia.tuneIn.utils.http.BaseHttpClient;
import com.zentalia.tuneIn.utils.http.HttpResponse;
import com.zentalia.tuneIn.utils.http.TuneInHttpClient;

public class AccountLoader {

    private Context context;
    private Gson gson;

    public AccountLoader(Context context) {
        this.context = context;
        gson = new Gson();
    }

    public void loadAccount(String url,final AccountCallback callback) {
        TuneInHttpClient.getInstance().getWithAuth(context, url, new BaseHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    callback.onError(new Exception("服务器异常"), 500);
                } else {
                    HttpResponse responseItem = (HttpResponse) response;
                    if (responseItem.statusCode == 200) {
                        // A 200 reply with an empty or null body makes Gson return null, and that
                        // null is passed to onSuccess unchanged, so callers must check the Account
                        // for null.
                        Account account = gson.fromJson(responseItem.bodyString, Account.class);
                        callback.onSuccess(account);
                    } else {
                        callback.onError(new Exception("服务器异常"), responseItem.statusCode);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // The transport exception is replaced by a new one with a fixed message, so its
                // cause does not reach the caller; loadItems passes the original exception on
                // instead.
                callback.onError(new Exception("服务器异常"),500);
            }
        });
    }

    public void loadItems(String url, final ItemsCallback callback) {
        TuneInHttpClient.getInstance().getWithAuth(context, url, new BaseHttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    callback.onError(new Exception("服务器异常"), 500);
                } else {
                    HttpResponse responseItem = (HttpResponse) response;
                    if (responseItem.statusCode==200){
                        Items items = gson.fromJson(responseItem.bodyString, Items.class);
                        callback.onSuccess(items);
                    }else{
                        callback.onError(new Exception("获取数据异常"),responseItem.statusCode);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e,500);
            }
        });
    }
}
