// Replacement of the okhttputils (~2.4.1 fork) HasCookieStore interface, not served.
package com.zhy.http.okhttp.cookie.store;

public interface HasCookieStore {

    /**
     * The store behind this cookie jar.
     */
    CookieStore getCookieStore();
}
