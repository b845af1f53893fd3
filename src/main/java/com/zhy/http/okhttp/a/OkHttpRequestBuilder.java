package com.zhy.http.okhttp.a;

import com.zhy.http.okhttp.d.RequestCall;

import java.util.Map;

import okhttp3.MediaType;

/**
 * Common fields for request builders; each subclass turns them into a RequestCall in build.
 */
public abstract class OkHttpRequestBuilder {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected MediaType mediaType;

    /**
     * Returns the base type, so a chain that continues after this call sees only base-class
     * methods.
     */
    public OkHttpRequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }


    public abstract RequestCall build();
}
