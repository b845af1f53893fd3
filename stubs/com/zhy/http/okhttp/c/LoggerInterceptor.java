// Replacement of the okhttputils (~2.4.1 fork) LoggerInterceptor, not served.
// Logs each request and its response under the given tag.
package com.zhy.http.okhttp.c;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggerInterceptor implements Interceptor {
    private final String tag;
    private final boolean showResponse;

    /**
     * With showResponse the first 64 KB of each response body are logged as well.
     */
    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, request.method() + " " + request.url() + " headers: " + request.headers());
        Response response = chain.proceed(request);
        Log.d(tag, response.code() + " " + response.message() + " for " + request.url());
        if (showResponse && response.body() != null) {
            Log.d(tag, "body: " + response.peekBody(64 * 1024).string());
        }
        return response;
    }
}
