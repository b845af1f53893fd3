/*
 * Collects the URL, tag, headers and params for a GET request, and build passes them to GetRequest
 * to produce the RequestCall.
 */
package com.zhy.http.okhttp.a;

import com.zhy.http.okhttp.d.RequestCall;

import java.util.Map;

import okhttp3.MediaType;

public class GetBuilder extends OkHttpRequestBuilder {
    @Override
    public OkHttpRequestBuilder mediaType(MediaType mediaType) {
        // Routes the base method through setMediaType, so both store the same field and chaining
        // still returns this builder as the base type.
        return setMediaType(mediaType);
    }
    @Override
    public RequestCall build() {
        // mediaType is set but not passed here, so it has no effect on GET requests.
        return new com.zhy.http.okhttp.d.GetRequest(url,tag,params,headers).build();
    }

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public GetBuilder setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }
}
