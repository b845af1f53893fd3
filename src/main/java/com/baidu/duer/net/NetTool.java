/*
 * Acts as the net module's process-wide entry point. A lazily created singleton holds the
 * application Context and the debug flag, while the static get() and post() hand out fresh request
 * builders. Cache location, cache clearing and task cancellation are passed to the NetCachManager
 * singleton, and cookie calls use the CookieStore that init installs into OkHttpUtils. init must
 * run before NetCachManager is first used, because that manager's constructor reads the Context
 * from here.
 */
package com.baidu.duer.net;

import android.content.Context;

import com.baidu.duer.net.builder.NetGetBuilder;
import com.baidu.duer.net.builder.NetPostBuilder;
import com.baidu.duer.net.cache.NetCachManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.store.CookieStore;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;

/**
 * 描         述：net模块入口 单例
 */

public class NetTool {

    private static NetTool instance = null;
    private Context context = null;
    /**
     * Also read by NetCachManager, which logs failed async puts only while this is true.
     */
    private boolean isDebug = false;


    /**
     * 是否开启调试模式并打印相关log
     * @return 调试标志
     */
    public boolean isDebug() {
        return isDebug;
    }

    private NetTool() {

    }

    /**
     * 获取应用上下文
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /**
     * 设置是否开启调试模式并打印相关log
     * @param isDebug 调试标志
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
        // Only turning debug on reaches OkHttpUtils, under the "NetTool" log tag; a later
        // setDebug(false) clears this flag but makes no call to OkHttpUtils.
        if (this.isDebug) {
            OkHttpUtils.getInstance().debug("NetTool");
        }
    }

    public void init(Context context, CookieStore cookieStore) {
        // NetCachManager copies this Context once, when it is first created, so calling init again
        // later does not change the Context that manager holds.
        this.context = context;
        // The store goes into the shared OkHttpUtils instance; removeAllCookies and addCookies
        // fetch it back from there rather than keeping their own reference.
        OkHttpUtils.getInstance().setCookieStore(cookieStore);
    }


    /**
     * 返回NetTool单例
     * @return NetTool
     */
    public static NetTool getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (NetTool.class) {
                if (instance == null) {
                    instance = new NetTool();
                }
            }
        }
        return instance;
    }



    /**
     * get请求
     */
    public static NetGetBuilder get() {
        // Each call returns a new builder, so settings never carry over between requests.
        return new NetGetBuilder();
    }

    /**
     * post请求
     */
    public static NetPostBuilder post() {
        return new NetPostBuilder();
    }



    /**
     * 设置网络数据磁盘缓存的路径,相对于SD卡根目录
     * @param path 路径
     */
    public void setNetCachDir(String path) {
        NetCachManager.getInstance().setCachDir(path);
    }

    /**
     * 清除所有缓存数据
     */
    public void clearCatch(){
        NetCachManager.getInstance().clear();
    }


    /**
     * 根据tag取消网络请求
     * @param tag 网络请求标识
     */
    public void cancelRequest(String tag) {
        // Both cancellations use the same string: matching cache reads in NetCachManager, then
        // OkHttp calls tagged with it; the cast selects cancelTag(Object).
        NetCachManager.getInstance().cancelTask(tag);
        OkHttpUtils.getInstance().cancelTag((Object) tag);
    }

    /**
     * 取消所有网络请求
     * @param tag request的tag
     */
    public void cancelRequestAll(String tag) {
        // This cancels the cache manager's tasks (it starts a fresh executor), then cancels by tag.
        NetCachManager.getInstance().cancelAllTask();
        // The step above has already emptied NetCachManager's task list, so here only the OkHttp
        // cancellation by tag has anything left to act on.
        cancelRequest(tag);
    }



    /**
     * 清除cookies
     */
    public void removeAllCookies() {
        CookieStore cookieStore = OkHttpUtils.getInstance().getCookieStore();
        cookieStore.removeAll();
    }

    /**
     * 添加cookies
     * @param url 请求的URL
     * @param cookies 要添加的cookies
     */
    public void addCookies(String url, Map<String, String> cookies) {
        // A null or empty map returns before the cookie store is touched.
        if (cookies == null || cookies.isEmpty()){
            return;
        }
        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> entry : cookies.entrySet()){
            // A null key or value becomes an empty string, so an entry "sid" -> null is written as
            // "sid=".
            String key = "";
            String value = "";
            if (entry.getKey() != null){
                key = entry.getKey();
            }
            if (entry.getValue() != null){
                value = entry.getValue();
            }
            // Each pair becomes a Set-Cookie header line so OkHttp's own cookie parser applies its
            // usual rules; for example, {"a":"1","b":"2"} gives two header lines and up to two
            // cookies, host-only for the url's host since no Domain attribute is given.
            builder.add("Set-Cookie", key + "=" + value);
        }
        CookieStore cookieStore = OkHttpUtils.getInstance().getCookieStore();
        List<Cookie> entrys = new ArrayList<>();
        Headers headers = builder.build();
        // URI.create throws IllegalArgumentException on a malformed url, before the store changes.
        entrys.addAll(Cookie.parseAll(HttpUrl.get(URI.create(url)), headers));
        cookieStore.add(HttpUrl.get(URI.create(url)), entrys);
    }

}
