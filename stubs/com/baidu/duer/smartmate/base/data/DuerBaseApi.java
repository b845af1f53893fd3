// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the base of the account service APIs.
package com.baidu.duer.smartmate.base.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.net.result.NetParser;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.DuerApp;

import java.util.Map;

/**
 * The base of the account service's APIs. The service needs a signed-in account, which this
 * build cannot have, so every request answers doError(ERROR_NOT_LOGIN) on the main thread.
 */
public class DuerBaseApi {
    /** The error code of a request made without a signed-in account. */
    public static final int ERROR_NOT_LOGIN = DuerApp.ERROR_NOT_AVAILABLE;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected <T> void requestGet(Context context, String url, Map<String, String> params, NetParser parser,
            NetResultCallBack<T> callback) {
        answerNotLogin(callback);
    }

    protected static void answerNotLogin(final NetResultCallBack<?> callback) {
        if (callback != null) {
            MAIN.post(() -> callback.doError(0, ERROR_NOT_LOGIN, "not signed in to the DuerOS account service"));
        }
    }
}
