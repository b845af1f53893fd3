// Stand-in for the Tencent QQ Connect SDK (not served): reads the signed-in user's profile. The
// profile comes from the QQ Connect server, which is not reachable: getUserInfo() reports an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String message = token != null && token.isSessionValid() ? "QQ Connect server is not available"
                : "not signed in";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, message, null));
            }
        });
    }
}
