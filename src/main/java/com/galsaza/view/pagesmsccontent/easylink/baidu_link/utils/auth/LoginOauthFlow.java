/*
 * Authorizes a device through the SDK's OAuth page for a logged-in user, then connects to it.
 * start checks the SDK login, builds the OAuth parameters and calls oauthDevice. onFinished
 * expects a string starting with the close prefix, followed by URL-encoded JSON whose code must be
 * 0. After that the device is connected with this flow as listener, and onConnected reports
 * success. Every error path reports through the callback and calls cancel, which unregisters the
 * connection listener.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.OauthParam;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.galsaza.app.WAApplication;

import java.net.URLDecoder;

/**
 * 普通登陆授权
 */
public class LoginOauthFlow implements IConnectionListener, OauthFlow {
    private Activity activity = null;
    private DuerDevice device = null;
    private IResponseCallback callback = null;

    @Override
    public void start(Activity activity, DuerDevice device, IResponseCallback callback) {
        // Null arguments, or no SDK login (which only shows a toast), return without calling the
        // callback and leave the fields unset.
        if (activity == null || device == null || callback == null) {
            return;
        }
        if(!DuerSDK.isLogin()) {
            WAApplication.instance.showToast(activity , true  , "请先登录");
            return;
        }
        this.activity = activity;
        this.device = device;
        this.callback = callback;
        OauthParam oauthParam = buildOauthParam(this.device);

        this.device.oauthDevice(this.activity, oauthParam, new IOauthCallback() {
            @Override
            public void onFinished(String oauthCode) {
                ConsoleLogger.printInfo(LoginOauthFlow.class, oauthCode);
                String condition = "dueros://close?result=";
                if (TextUtils.isEmpty(oauthCode) || !oauthCode.startsWith(condition)) {
                    LoginOauthFlow.this.callback.onError(DuerlinkError.OAUTH_FAIL.ordinal(),
                            DuerlinkError.OAUTH_FAIL.toString());
                    cancel();
                    return;
                }
                // Example: the prefix followed by %7B%22code%22%3A0%7D URL-decodes to {"code":0}
                // and passes. {"code":1} is reported as OAUTH_FAIL with the decoded JSON as
                // message. An empty remainder skips parsing and goes straight to connect.
                oauthCode = oauthCode.substring(condition.length());
                try {
                    oauthCode = URLDecoder.decode(oauthCode, "utf-8");
                    if (!TextUtils.isEmpty(oauthCode)) {
                        com.leon.json.JsonHelper parser = new com.leon.json.JsonHelper();
                        OauthResult oauthResult = parser.fromJson(oauthCode, OauthResult.class);
                        if (oauthResult.getCode() != 0) {
                            LoginOauthFlow.this.callback.onError(DuerlinkError.OAUTH_FAIL.ordinal(),
                                    oauthCode);
                            cancel();
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Decode or parse errors land here. The message is whatever oauthCode held at
                    // that point, decoded or not.
                    LoginOauthFlow.this.callback.onError(DuerlinkError.OAUTH_FAIL.ordinal(),
                            oauthCode);
                    cancel();
                    return;
                }

                // 认证成功后连接设备
                LoginOauthFlow.this.device.connect(LoginOauthFlow.this.activity, LoginOauthFlow.this, 60 * 1000);
            }

            // SDK OAuth errors are reported as DLP_CONNECT_FAIL, dropping the SDK's own code and
            // message.
            @Override
            public void onError(int i, String s) {
                LoginOauthFlow.this.callback.onError(DuerlinkError.DLP_CONNECT_FAIL.ordinal(),
                        DuerlinkError.DLP_CONNECT_FAIL.toString());
                cancel();
            }
        });
    }

    /**
     * Only removes the connection listener that was given to connect; the stored fields are kept.
     */
    @Override
    public void cancel() {
        if (device != null) {
            device.unregisterConnectionListener(LoginOauthFlow.this);
        }
    }

    @Override
    public void onConnected() {
        callback.onSuccess();
        cancel();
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
     * Target type for the JSON parser; only the code field is read.
     */
    public class OauthResult {
        private int code;

        public int getCode() {
            return code;
        }
    }

    /**
     * Example: device id abc gives state {"device_id":"abc","redirect_to_dueros_close":1}. The
     * redirect URI carries the client id as client_id, and scope is empty.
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
