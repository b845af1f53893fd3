/*
 * Repeats a request while its response is unsuccessful, allowing up to maxRetry extra attempts,
 * and returns the last response it got.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.e.L;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 *  OKhttp请求异常重试
 */

public class RetryInterceptor implements Interceptor {

    public int maxRetry;//最大重试次数

    public RetryInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        int retryNum=0;//假如设置为3次重试的话，则最大可能请求4次（默认1次+3次重试）

        L.debug("retryNum=" + retryNum);

        Response response = chain.proceed(request);
        // Only non-2xx responses are retried; an IOException from proceed propagates at once. With
        // maxRetry 0 the loop never runs.
        while (!response.isSuccessful() && retryNum < maxRetry) {

            retryNum++;
            L.debug("retryNum=" + retryNum);
            // The failed response's body is closed before retrying so its connection can be
            // released.
            response.body().close();
            response = chain.proceed(request);
        }

        return response;
    }
}
