// Replacement of the okhttputils (~2.4.1 fork) cookie store interface, not served.
package com.zhy.http.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    /**
     * Stores the cookies a response for url set; a cookie replaces a stored one with the same
     * name, domain and path.
     */
    void add(HttpUrl url, List<Cookie> cookies);

    /**
     * The stored, unexpired cookies that apply to url.
     */
    List<Cookie> get(HttpUrl url);

    void removeAll();
}
