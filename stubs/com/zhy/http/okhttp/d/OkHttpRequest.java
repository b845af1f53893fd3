// Replacement of the okhttputils (~2.4.1 fork) request base class, not served: holds url, tag,
// params and headers and turns them into an OkHttp Request.
package com.zhy.http.okhttp.d;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        if (url == null) {
            com.zhy.http.okhttp.e.Exceptions.illegalArgument("url can not be null.");
        }
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    /**
     * The OkHttp request this one sends.
     */
    protected abstract Request generateRequest();

    /**
     * The builder shared by all methods: url, tag and headers.
     */
    protected Request.Builder requestBuilder() {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.headers(headerBuilder.build());
    }

    /**
     * Wraps this request in the call that sends it.
     */
    public RequestCall build() {
        return new RequestCall(this);
    }
}
