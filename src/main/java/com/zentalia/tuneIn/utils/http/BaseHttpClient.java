/*
 * Sends requests asynchronously through one OkHttpClient. get and postWithHeaders build a Request,
 * add its headers and hand it to send, which enqueues it on OkHttp's threads. The whole body is
 * read there, and the result is posted to the main looper so callbacks can touch views. Any HTTP
 * status, 401 or 500 included, arrives at onSuccess as an HttpResponse; callers cast it from
 * Object and check statusCode. Only I/O failures such as timeouts call onError.
 */
package com.zentalia.tuneIn.utils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP requests over OkHttp. Answers of any status reach onSuccess as an {@link HttpResponse};
 * transport failures reach onError. Both run on the main thread.
 */
public class BaseHttpClient {

    /** A request header. */
    public static class HeaderPair {
        public String name;
        public String value;

        public HeaderPair(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public interface ResponseCallback {
        void onSuccess(Object response);

        void onError(Exception e);
    }

    /**
     * Connecting and reading each time out after 15 seconds, and a timeout then arrives at
     * onError.
     */
    protected final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void get(String url, List<HeaderPair> headers, ResponseCallback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);
        send(builder.build(), callback);
    }

    public void postWithHeaders(String url, ResponseCallback callback, List<HeaderPair> headers, String body) {
        // The body's media type defaults to JSON. A Content-Type header, matched
        // case-insensitively, overrides it, and the last one wins if several are given.
        String type = "application/json";
        if (headers != null) {
            for (HeaderPair header : headers) {
                if ("Content-Type".equalsIgnoreCase(header.name)) {
                    type = header.value;
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse(type), body == null ? "" : body));
        addHeaders(builder, headers);
        send(builder.build(), callback);
    }

    private void addHeaders(Request.Builder builder, List<HeaderPair> headers) {
        if (headers != null) {
            for (HeaderPair header : headers) {
                // header() replaces an earlier value of the same name, so a repeated header keeps
                // its last value.
                builder.header(header.name, header.value);
            }
        }
    }

    private void send(Request request, final ResponseCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final HttpResponse result = new HttpResponse();
                try {
                    result.statusCode = response.code();
                    // The body is read on OkHttp's thread, never the main one. finally closes the
                    // response so its connection is released even if reading throws.
                    result.bodyString = response.body() == null ? "" : response.body().string();
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }
}
