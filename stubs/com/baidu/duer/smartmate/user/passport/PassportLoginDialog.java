// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the passport sign-in dialog.
package com.baidu.duer.smartmate.user.passport;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.oauth.ILoginCallback;

/**
 * The passport sign-in. Signing in to the account service is not available in this build, so
 * show() reports the error to the callback.
 */
public class PassportLoginDialog {
    private final ILoginCallback callback;

    public PassportLoginDialog(Activity activity, ILoginCallback callback) {
        this.callback = callback;
    }

    public void show() {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.onError(DuerApp.ERROR_NOT_AVAILABLE, "passport sign-in is not available"));
        }
    }
}
