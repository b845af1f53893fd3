/*
 * Holds one shared OkHttpClient behind a lazily created singleton and runs requests on it
 * asynchronously, delivering results on the main thread. execute enqueues a RequestCall's call and
 * parses the response with the caller's callback on the network thread. It then hands the result
 * or error to sendSuccess or sendFailure, which post onResponse or onError, followed by onAfter,
 * through the main-looper handler. debug, the timeout setters and setCookieStore (when given a
 * store) do not change the client in place. Each builds a new client from the current one and
 * replaces the field, so calls created earlier keep the old settings.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.a.GetBuilder;
import com.zhy.http.okhttp.a.PostStringBuilder;
import com.zhy.http.okhttp.cookie.store.HasCookieStore;
import com.zhy.http.okhttp.cookie.store.MemoryCookieStore;
import com.zhy.http.okhttp.d.RequestCall;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 封装请求
 *
 */
public class OkHttpUtils {
    /**
     * Created once by getInstance with the default client; the second null check inside the lock
     * stops two threads from both creating it.
     */
    private static OkHttpUtils mInstance;
    /**
     * Replaced, not mutated, by debug and the setters, so getClient always returns the latest
     * client.
     */
    private OkHttpClient mOkHttpClient;
    private Handler handler;

    /**
     * With no client given, builds one with a cookie jar backed by MemoryCookieStore and a RetryInterceptor
     * allowing 3 retries. Callbacks are always posted to the main looper.
     */
    private OkHttpUtils(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            // cookie enabled
            okHttpClientBuilder.cookieJar(new com.zhy.http.okhttp.cookie.CookieJarImpl(new MemoryCookieStore()));
            okHttpClientBuilder.addInterceptor(new RetryInterceptor(3));
            mOkHttpClient = okHttpClientBuilder.build();
        } else {
            mOkHttpClient = okHttpClient;
        }

        // The handler must exist before any request completes, because sendSuccess and sendFailure
        // post through it.
        initHandler();
    }


    public OkHttpUtils debug(String tag){
    	return debug(tag, false);
    }

    /**
     * newBuilder keeps the existing interceptors and appends the logger after them, including the
     * retry interceptor; calling this again adds a second logger.
     */
    public OkHttpUtils debug(String tag, boolean showResponse){
        mOkHttpClient =  getClient().newBuilder()
                .addInterceptor(new com.zhy.http.okhttp.c.LoggerInterceptor(tag, showResponse))
                .build();

        return this ;
    }


    /**
     * 单例模式
     */
    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(null);
                }
            }
        }
        return mInstance;
    }

    public Handler getHandler() {
        return handler;
    }

    public OkHttpClient getClient() {
        return mOkHttpClient;
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        handler = new Handler(Looper.getMainLooper());

    }


    /**
     * get请求
     */
    public static GetBuilder getGetBuilder() {


        return new GetBuilder();
    }


    /**
     * post请求
     */
    public static PostStringBuilder getPostStringBuilder() {


        return new PostStringBuilder();
    }

    public static com.zhy.http.okhttp.a.PostFormBuilder post() {
        return new com.zhy.http.okhttp.a.PostFormBuilder();
    }


    /**
     * 执行请求
     *
     * @param request
     * @param callback
     */
    public void execute(RequestCall request, com.zhy.http.okhttp.callback.Callback callback) {
        // A null callback falls back to CALLBACK_DEFAULT, so the enqueue path never checks for
        // null.
        if (callback == null)
            callback = com.zhy.http.okhttp.callback.Callback.CALLBACK_DEFAULT;
        final com.zhy.http.okhttp.callback.Callback cb = callback;
        request.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                sendFailure(call, e,cb);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    // Parsing runs on OkHttp's background thread; any exception from it, including
                    // one thrown while reading the body, is reported through sendFailure like a
                    // network error.
                    Object o = cb.parseNetworkResponse(response);
                    sendSuccess(o, cb);
                } catch (Exception e) {
                    sendFailure(call, e,cb);
                }
            }

        });
    }

    /**
     * 获取默认的cookieStore实现
     */
    public com.zhy.http.okhttp.cookie.store.CookieStore getCookieStore() {
        CookieJar cookieJar = mOkHttpClient.cookieJar();
        if (cookieJar == null) {
            com.zhy.http.okhttp.e.Exceptions.illegalArgument("you should invoked okHttpClientBuilder.cookieJar() to set a cookieJar.");
        }
        // Returns null unless the client's jar is a HasCookieStore; a missing jar is only logged.
        return cookieJar instanceof HasCookieStore ? ((HasCookieStore) cookieJar).getCookieStore() : null;
    }


    /**
     * 发送失败回调接口
     *
     * @param call
     * @param e
     * @param callback
     */
    public void sendFailure(final Call call, final Exception e, final com.zhy.http.okhttp.callback.Callback callback) {
        if (callback == null) return;

        // Both callbacks run in one posted task on the main thread, so onAfter always follows
        // onError.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
                callback.onAfter();
            }
        });
    }

    /**
     * 发送成功回调接口
     *
     * @param object
     * @param callback
     */
    public void sendSuccess(final Object object, final com.zhy.http.okhttp.callback.Callback callback) {
        if (callback == null) return;

        // Same ordering as the failure path: onResponse, then onAfter, both on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object);
                callback.onAfter();
            }
        });
    }

    /**
     * 取消请求
     *
     * @param tag
     */
    public void cancelTag(Object tag) {
        // Queued and running calls are both checked, so a tagged request is cancelled whether or
        // not it has started; tag must be non-null because equals is called on it.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 设置超时时间
     *
     * @param timeout
     * @param unit
     */
    public void setConnectTimeout(int timeout, TimeUnit unit) {
        // The rebuilt client keeps the current interceptors and cookie jar; only calls created
        // afterwards use the new timeout.
        mOkHttpClient = getClient().newBuilder()
                .connectTimeout(timeout, unit)
                .build();
    }

    /**
     * 设置超时时间
     *
     * @param timeout
     * @param unit
     */
    public void setReadTimeout(int timeout, TimeUnit unit) {
        mOkHttpClient = getClient().newBuilder()
                .readTimeout(timeout, unit)
                .build();
    }

    /**
     * 设置超时时间
     *
     * @param timeout
     * @param unit
     */
    public void setWriteTimeout(int timeout, TimeUnit unit) {
        mOkHttpClient = getClient().newBuilder()
                .writeTimeout(timeout, unit)
                .build();
    }

    public void setCookieStore(com.zhy.http.okhttp.cookie.store.CookieStore cookieStore) {
        // A null store is ignored and the current cookie jar stays in place.
        if (cookieStore != null) {
            mOkHttpClient = getClient().newBuilder()
                    .cookieJar(new com.zhy.http.okhttp.cookie.CookieJarImpl(cookieStore))
                    .build();
        }
    }

}
