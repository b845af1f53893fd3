// Stand-in for the Tencent QQ Connect SDK (not served): signing in with QQ. The sign-in needs the
// QQ app or the QQ Connect server, neither of which is reachable here: login() reports an error to
// the listener, and no session is valid until a token is set.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
    /** The error code of a sign-in that cannot be made. */
    public static final int ERROR_NOT_AVAILABLE = -6;

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean checkSessionValid(String appId) {
        return appId != null && appId.equals(token.getAppId()) && token.isSessionValid();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ sign-in is not available", null));
            }
        });
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    /** The stored session, or null: sessions are not stored. */
    public JSONObject loadSession(String appId) {
        return null;
    }

    public void initSessionCache(JSONObject session) {
        if (session != null) {
            token.setOpenId(session.optString("openid", null));
            token.setAccessToken(session.optString("access_token", null), session.optString("expires_in", "0"));
        }
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    /** Hands a sign-in activity's result to the listener; there is no such activity here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
