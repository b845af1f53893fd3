package com.zhy.http.okhttp.a;

import com.zhy.http.okhttp.d.f;

import java.util.Map;

import okhttp3.MediaType;

/**
 * Common fields for request builders; each subclass turns them into an f request in build.
 */
public abstract class b {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected MediaType mediaType;

    public b mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }


    public abstract f build();
}
