// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the credentials the web pages send.
package com.baidu.duer.smartmate.web.utils;

import com.baidu.duer.smartmate.DuerApp;

public final class WebUtils {

    private WebUtils() {
    }

    /** "Bearer token" of the token set with setAccessToken, or null when there is none. */
    public static String getAuthorization() {
        String token = DuerApp.getInstance().getAccessToken();
        return token == null || token.isEmpty() ? null : "Bearer " + token;
    }

    /** The passport sign-in cookie; there is no passport sign-in here, so null. */
    public static String getBduss() {
        return null;
    }
}
