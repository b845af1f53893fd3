/*
 * Builds configured Retrofit instances and hands out service proxies from them; each getInstance
 * call creates a fresh manager and a fresh OkHttp client. The Context variant reads a saved token
 * once through ToolUtils.ReadTokenInfoFromLocal and sends it as a Bearer header on every request
 * to the fixed music API base URL, using the RxJava2 call adapter and no converter factory. The
 * map variant replaces each request's headers with the given map and adds a Gson converter for the
 * caller's base URL. create then turns a service interface into calls on that instance.
 */
package com.zentalia.amazonmusic_library.utils;

import android.content.Context;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitServiceManager {


    /**
     * Connect timeout in seconds; reads and writes use DEFAULT_READ_TIME_OUT, 10 seconds.
     */
    private static final int DEFAULT_TIME_OUT=5;
    private static final int DEFAULT_READ_TIME_OUT=10;

    private Retrofit mRetrofit;

    private RetrofitServiceManager(Context context){
        OkHttpClient.Builder builder=new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT,TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.SECONDS);
        AMTokenBean bean = ToolUtils.ReadTokenInfoFromLocal(context);
        // With no stored token the header becomes Bearer followed by an empty value. The token is
        // captured here, so a later refresh needs a new instance.
        String accessToken = "";
        if (bean != null)
            accessToken = bean.getAccess_token();
        //OkHttp拦截器
        String finalAccessToken = accessToken;
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // addHeader appends, so a request that already carries Authorization sends both
                // values.
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("Authorization", "Bearer "+ finalAccessToken)
                        .method(original.method(),original.body());
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        // Without a converter factory, service methods on this instance are limited to body types
        // Retrofit converts natively, such as ResponseBody.
        mRetrofit=new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://music-api.amazon.com/").build();
    }

    private RetrofitServiceManager(Map<String, String> headers, String baseUrl){
        OkHttpClient.Builder builder=new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT,TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIME_OUT,TimeUnit.SECONDS);
        if (headers != null)
        {
            //OkHttp拦截器
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder()
                            .headers(Headers.of(headers))
                            .method(original.method(),original.body());
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });
        }


        mRetrofit=new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }



    public static RetrofitServiceManager getInstance(Context context){
        return new RetrofitServiceManager(context);
    }
    public static RetrofitServiceManager getInstance(Map<String, String> headers, String baseUrl){
        return new RetrofitServiceManager(headers,baseUrl);
    }


    public  <T> T create(Class<T> reqServer){
        // reqServer must be an interface; the returned proxy sends its requests through this
        // instance's client and interceptor.
        return mRetrofit.create(reqServer);
    }
}
