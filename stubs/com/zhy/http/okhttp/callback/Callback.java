// Replacement of the okhttputils (~2.4.1 fork) response callback, not served: parses the OkHttp
// response off the main thread; OkHttpUtils delivers onResponse/onError and then onAfter on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * Turns the raw response into the value handed to onResponse; runs on the OkHttp worker thread.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);

    /**
     * Called on the main thread after onResponse or onError.
     */
    public void onAfter() {
    }

    /**
     * Used when no callback is given: the response body is closed and nothing is reported.
     */
    public static Callback CALLBACK_DEFAULT = new Callback() {

        @Override
        public Object parseNetworkResponse(Response response) throws Exception {
            response.close();
            return null;
        }

        @Override
        public void onError(Call call, Exception e) {
        }

        @Override
        public void onResponse(Object response) {
        }
    };
}
