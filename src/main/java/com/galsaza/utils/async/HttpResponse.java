package com.galsaza.utils.async;

import okhttp3.Headers;

/**
 * The reply of a request made through {@link HttpClient}: status code, headers, and the body as raw
 * bytes and as text.
 */
public class HttpResponse {
    /**
     * HTTP status code, e.g. 200.
     */
    public int code;
    public Headers headers;
    public byte[] bytes;
    public String body;
}
