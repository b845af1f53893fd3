package com.galsaza.utils.async;

import java.util.List;

import okhttp3.HttpUrl;

/**
 * The app's plain HTTP client (no client certificate): web services, and speakers that do not use
 * HTTPS.
 */
public class HttpClient2 extends HttpClient {

    /**
     * One shared client; the private constructor keeps it the only instance.
     */
    public static final HttpClient2 instance = new HttpClient2();

    public static HttpClient2 getInstance() {
        return instance;
    }

    private HttpClient2() {
    }

    /**
     * GET with the given request headers.
     */
    public void get(List<Param> headers, String url, ResultCallback callback) {
        getWithHeaders(headers, url, callback);
    }

    /**
     * GET with the given request headers; the params are added to the url's query.
     */
    public void get(String url, ResultCallback callback, List<Param> headers, List<Param> params) {
        String fullUrl = url;
        // A url that does not parse is sent as given, without the params.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl != null && params != null && params.size() > 0) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            for (Param param : params) {
                // Encodes each name and value and appends it after any query the url already has.
                builder.addQueryParameter(param.name, param.value);
            }
            fullUrl = builder.build().toString();
        }
        getWithHeaders(headers, fullUrl, callback);
    }
}
