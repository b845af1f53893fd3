/*
 * Authorizes a device by connecting first, running the SDK OAuth page once connected, then asking
 * the device for a passport pair and waiting for its answer. start registers this object as
 * authentication observer and connects. onConnected calls oauthDevice, and a code-0 result sends
 * passportPair and posts a 30-second timeout on the main looper. Then onPassportReturn or the
 * timeout reports the outcome. cancel removes the timeout, unregisters both listeners and clears
 * device; every finishing path calls it.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.OauthParam;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.controller.AuthenticationObserver;

import java.net.URLDecoder;

/**
 * 透传登录授权
 */
public class PassportPairFlow implements IConnectionListener, AuthenticationObserver, OauthFlow {
    private Activity activity = null;
    private DuerDevice device = null;
    private IResponseCallback callback = null;

    /**
     * Every authentication message is cast to AuthenticationMessage and then filtered by state in
     * onPassportReturn.
     */
    @Override
    public void onDataChanaged(String state, Object data) {
        onPassportReturn(state, (AuthenticationMessage) data);
    }

    public class PairResult {
        private int code;

        public int getCode() {
            return code;
        }
    }

    @Override
    public void start(Activity activity, DuerDevice device, IResponseCallback callback) {
        if (activity == null || device == null || callback == null) {
            return;
        }

        this.activity = activity;
        this.device = device;
        this.callback = callback;
        // The observer is registered before connect, so it is in place before passportPair is ever
        // sent.
        this.device.getControllerManager().registerAuthenticationObserver(this);
        this.device.connect(this.activity, this);
    }

    /**
     * The timeout is removed first, so it cannot fire after another path has already reported.
     * Clearing device makes a second cancel skip the unregister calls.
     */
    @Override
    public void cancel() {
        mainHandler.removeCallbacks(timeoutTask);
        if (device != null) {
            device.getControllerManager().unregisterAuthenticationObserver(this);
            device.unregisterConnectionListener(PassportPairFlow.this);
            device = null;
        }
    }

    @Override
    public void onConnected() {
        // Uses the device stored by start. The OAuth result string is checked as in
        // LoginOauthFlow: strip the prefix, URL-decode, then require JSON code 0.
        OauthParam oauthParam = buildOauthParam(device);
        device.oauthDevice(activity, oauthParam, new IOauthCallback() {
            @Override
            public void onFinished(String oauthCode) {
                ConsoleLogger.printInfo(PassportPairFlow.class, oauthCode);
                String condition = "dueros://close?result=";
                if (TextUtils.isEmpty(oauthCode) || !oauthCode.startsWith(condition)) {
                    callback.onError(DuerlinkError.OAUTH_FAIL.ordinal(),
                            DuerlinkError.OAUTH_FAIL.toString());
                    cancel();
                    return;
                }
                oauthCode = oauthCode.substring(condition.length());
                try {
                    oauthCode = URLDecoder.decode(oauthCode, "utf-8");
                    if (!TextUtils.isEmpty(oauthCode)) {
                        com.leon.json.JsonHelper parser = new com.leon.json.JsonHelper();
                        PassportPairFlow.PairResult pairResult = parser.fromJson(oauthCode, PassportPairFlow.PairResult.class);
                        if (pairResult.getCode() != 0) {
                            callback.onError(DuerlinkError.OAUTH_FAIL.ordinal(),
                                    oauthCode);
                            cancel();
                            return;
                        }
                    }
                } catch (Exception e) {
                    callback.onError(DuerlinkError.OAUTH_FAIL.ordinal(),
                            oauthCode);
                    cancel();
                    return;
                }
                // The timeout is posted only after the pair request is sent: 30 * 1000 = 30000 ms
                // before timeoutTask reports DLP_PASSPORT_PAIR_TIMEOUT.
                device.getControllerManager().passportPair();
                mainHandler.postDelayed(timeoutTask, 30 * 1000);
            }

            // Unlike the other errors here, the SDK's own code and message are passed through
            // unchanged.
            @Override
            public void onError(int i, String s) {
                callback.onError(i, s);
                cancel();
            }
        });
    }

    @Override
    public void onLocalConnected() {

    }

    @Override
    public void onConnectionFailed() {
        callback.onError(
                DuerlinkError.DLP_CONNECT_FAIL.ordinal(),
                DuerlinkError.DLP_CONNECT_FAIL.toString()
        );
        cancel();
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Only the PassportPairReturn state counts. The timeout is removed before reporting, so it
     * cannot send a second result. Status 0 means success; a null payload or any other status
     * gives DLP_PASSPORT_PAIR_FAIL.
     */
    public void onPassportReturn(String state, AuthenticationMessage payload) {
        if (!"PassportPairReturn".equals(state)) {
            return;
        }

        mainHandler.removeCallbacks(timeoutTask);

        if (payload != null && payload.getStatus() == 0) {
            callback.onSuccess();
        } else {
            callback.onError(
                    DuerlinkError.DLP_PASSPORT_PAIR_FAIL.ordinal(),
                    DuerlinkError.DLP_PASSPORT_PAIR_FAIL.toString()
            );
        }
        cancel();
    }

    /**
     * Runs if no PassportPairReturn arrives within 30 seconds of the pair request.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            callback.onError(
                    DuerlinkError.DLP_PASSPORT_PAIR_TIMEOUT.ordinal(),
                    DuerlinkError.DLP_PASSPORT_PAIR_TIMEOUT.toString()
            );
            cancel();
        }
    };

    @Override
    public void onDeviceCodePairReturn(DeviceCodePairReturnPayload payload) {

    }

    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread posted it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Same parameters as LoginOauthFlow: client id, redirect URI with client_id, empty scope, and
     * state JSON holding the device id and redirect_to_dueros_close 1.
     */
    private OauthParam buildOauthParam(DuerDevice device) {
        OauthParam oauthParam = new OauthParam();
        oauthParam.setClientId(device.getClientId());
        oauthParam.setRedirectUri("https://xiaodu.baidu.com/saiya/device/oauthCallback?client_id="
                + device.getClientId());
        oauthParam.setScope("");
        oauthParam.setState("{\"device_id\":\""
                + device.getDeviceId()
                + "\",\"redirect_to_dueros_close\":1}");
        return oauthParam;
    }
}
