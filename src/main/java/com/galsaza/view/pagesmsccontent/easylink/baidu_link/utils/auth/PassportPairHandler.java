/*
 * Pairs a device with the logged-in account. It connects, waits for a local connection,
 * authorizes, asks the device to pair, and then waits for the device's answer or a timeout. start
 * registers this object as authentication observer and, through connect, as connection listener.
 * onLocalConnected runs privilegeOauth, and on success it sends passportPair and arms timeoutTask.
 * Whichever comes first of the pairing answer, the timeout, an authorization error or a connection
 * failure reports to the callback and calls cancel.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.controller.AuthenticationObserver;
import com.galsaza.app.WAApplication;

public class PassportPairHandler implements IConnectionListener, AuthenticationObserver, OauthFlow {
    private Activity activity = null;
    private DuerDevice device = null;
    private IResponseCallback callback = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void start(Activity activity, DuerDevice device, IResponseCallback callback) {
        if (activity == null || device == null || callback == null)
            return;

        if (!DuerSDK.isLogin()) {
            WAApplication.instance.showToast(activity, true, "请先登录");
            return;
        }

        this.activity = activity;
        this.device = device;
        this.callback = callback;

        // Registering before connect means the observer is already in place by the time
        // passportPair can be sent.
        device.getControllerManager().registerAuthenticationObserver(this);
        device.connect(this.activity, this);
    }

    @Override
    public void cancel() {
        handler.removeCallbacks(timeoutTask);
        if (device != null) {
            device.getControllerManager().unregisterAuthenticationObserver(this);
            device.unregisterConnectionListener(this);
            // Clearing device turns a second cancel into a no-op for the unregister calls.
            device = null;
        }
    }

    /**
     * The flow advances on onLocalConnected, not on this callback.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onLocalConnected() {
        device.privilegeOauth(activity, new IResponseCallback() {
            @Override
            public void onSuccess() {
                // Once passportPair is sent, timeoutTask fires 30 * 1000 = 30000 ms later with
                // DLP_PASSPORT_PAIR_TIMEOUT unless an answer removes it first.
                device.getControllerManager().passportPair();
                // 等待30秒
                handler.postDelayed(timeoutTask, 30 * 1000);
            }

            @Override
            public void onError(long errorCode, String s) {
                callback.onError(DuerlinkError.OAUTH_FAIL.ordinal(), DuerlinkError.OAUTH_FAIL.toString());
                cancel();
            }
        });
    }

    @Override
    public void onConnectionFailed() {
        callback.onError(DuerlinkError.DLP_CONNECT_FAIL.ordinal(), DuerlinkError.DLP_CONNECT_FAIL.toString());
        cancel();
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onDataChanaged(String key, Object o) {
        // Each data change is passed on with its payload cast to AuthenticationMessage; only the
        // PassportPairReturn key is acted on.
        onPassportPairReturn(key, (AuthenticationMessage) o);
    }

    @Override
    public void onDeviceCodePairReturn(DeviceCodePairReturnPayload deviceCodePairReturnPayload) {

    }

    public void onPassportPairReturn(String key, AuthenticationMessage data) {
        // Other keys have no effect and leave the timeout armed.
        if ("PassportPairReturn".equals(key)) {
            // Removing the timeout first keeps the callback from also getting a timeout error
            // after this answer.
            handler.removeCallbacks(timeoutTask);
            // A status of 0 counts as success; a null message or any other status is reported as
            // DLP_PASSPORT_PAIR_FAIL.
            if (data != null && data.getStatus() == 0) {
                callback.onSuccess();
            } else {
                callback.onError(DuerlinkError.DLP_PASSPORT_PAIR_FAIL.ordinal(), DuerlinkError.DLP_PASSPORT_PAIR_FAIL.toString());
            }
            cancel();
        }
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            callback.onError(DuerlinkError.DLP_PASSPORT_PAIR_TIMEOUT.ordinal(), DuerlinkError.DLP_PASSPORT_PAIR_TIMEOUT.toString());
            cancel();
        }
    };
}
