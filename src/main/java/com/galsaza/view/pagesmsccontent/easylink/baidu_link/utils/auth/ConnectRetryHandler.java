/*
 * Runs a device authorization flow that retries privilegeOauth and then connects. It reports one
 * final result to the caller's IResponseCallback. start checks its inputs and the SDK login,
 * stores activity, device and callback, and posts retryTask to a main-thread handler. Each failed
 * authorization schedules another attempt, and a successful one calls connect with this object as
 * the connection listener. onConnected, onConnectionFailed or the last failed attempt ends the
 * flow, and each of these calls cancel to drop pending retries and unregister the listener.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.galsaza.app.WAApplication;

public class ConnectRetryHandler implements IConnectionListener, OauthFlow {
    private Activity activity = null;
    private DuerDevice device = null;
    private IResponseCallback callback = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts failed authorization attempts in the current run; start resets it to 0 so a new run
     * gets the full number of attempts.
     */
    private int retryCount = 0;

    @Override
    public void start(Activity activity, DuerDevice device, IResponseCallback callback) {
        // Null input returns silently without touching the callback, so the caller gets no result
        // at all.
        if (activity == null || device == null || callback == null)
            return;

        if (!DuerSDK.isLogin()) {
            WAApplication.instance.showToast(activity, true, "请先登录");
            return;
        }

        this.activity = activity;
        this.device = device;
        this.callback = callback;
        retryCount = 0;

        // Posting rather than calling directly makes the first attempt run on the main thread
        // after start has returned.
        handler.post(retryTask);
    }

    @Override
    public void cancel() {
        // This removes a pending retryTask, so a retry already queued does not run after
        // cancel().
        handler.removeCallbacks(retryTask);
        // device is still null if cancel runs before any successful start.
        if (device != null) {
            device.unregisterConnectionListener(this);
        }
    }

    @Override
    public void onConnected() {
        // The callback hears of success before cleanup unregisters this listener.
        callback.onSuccess();
        cancel();
    }

    @Override
    public void onLocalConnected() {

    }

    @Override
    public void onConnectionFailed() {
        callback.onError(DuerlinkError.DLP_CONNECT_FAIL.ordinal(), DuerlinkError.DLP_CONNECT_FAIL.toString());
        cancel();
    }

    @Override
    public void onDisconnected() {

    }

    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            device.privilegeOauth(activity, new IResponseCallback() {
                @Override
                public void onSuccess() {
                    ConsoleLogger.printInfo(ConnectRetryHandler.class, "onSuccess");
                    // 等待连接成功回调
                    device.connect(activity, ConnectRetryHandler.this, 60000);
                }

                @Override
                public void onError(long errorCode, String errorMsg) {
                    ConsoleLogger.printErrorInfo(ConnectRetryHandler.class, "onError " + errorCode + " " + errorMsg);
                    retryCount++;
                    // With the limit of 3, the first and second failures schedule a retry 3000 ms
                    // later and the third reports OAUTH_FAIL, so at most three attempts are made.
                    if (retryCount < 3) {
                        handler.postDelayed(retryTask, 3000);
                    } else {
                        callback.onError(DuerlinkError.OAUTH_FAIL.ordinal(), DuerlinkError.OAUTH_FAIL.toString());
                        cancel();
                    }
                }
            });
        }
    };
}
