/*
 * Receives the result code of the cloud add-device request, delivered on the main thread by
 * DeviceRegistrar.onAddDeviceResponse after ContextPredicate has confirmed a context is present. A
 * code other than "0" ends in an error, with a failure message when bShowDlg is set. Code "0"
 * looks up the DLNA service for the device and sends it the credentials from the parsed
 * AddDeviceCallBack together with a JSON string built from the stored account tokens. The device's
 * answer then decides between onRegistered and onRegisterError, and both of those reports are
 * posted to the activity's UI thread.
 */
package com.galsaza.view.iotaccountcontrol.util;

import android.app.Activity;
import android.text.TextUtils;

import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;
import com.galsaza.view.iotaccountcontrol.model.callback.AddDeviceCallBack;

import io.reactivex.functions.Consumer;

import java.util.Map;

final class AddDeviceResultConsumer implements Consumer {
    private final HttpResponse handler;
    private final IOTRegistDeviceParam param;
    private final DeviceRegistrar.RegisterCallback callback;
    private final AddDeviceCallBack result;

    private AddDeviceResultConsumer(HttpResponse handler, IOTRegistDeviceParam param, DeviceRegistrar.RegisterCallback callback, AddDeviceCallBack result) {
        this.handler = handler;
        this.param = param;
        this.callback = callback;
        this.result = result;
    }

    public static Consumer create(HttpResponse handler, IOTRegistDeviceParam param, DeviceRegistrar.RegisterCallback callback, AddDeviceCallBack result) {
        return new AddDeviceResultConsumer(handler, param, callback, result);
    }

    @Override
    public void accept(Object o) {
        // The item is the String from result.getCode(), the only value onAddDeviceResponse emits
        // into this stream.
        String code = (String) o;
        AppLogger.info("IOT_SERVICE", "iotAddDeviceToServices callback code: " + code);
        // TextUtils.equals compares content and tolerates null, so only the exact string "0"
        // counts as success; "00" or " 0" take the error branch.
        if (!TextUtils.equals(code, "0")) {
            if (param.bShowDlg) {
                WAApplication.instance.showLoadingWithDelay((Activity) param.cxt, true, "Registered device failed", 1000L);
            }

            // The callback is optional; with null, a failure is visible only through the dialog,
            // and only when bShowDlg is set.
            if (callback != null) {
                callback.onRegisterError();
            }
        } else {
            // pass the cloud credentials to the device
            DlnaService dlnaService = DlnaServiceManager.getInstance().getService(param.deviceItem.uuid);
            // Without a DLNA service for the device uuid the credentials cannot be delivered, so
            // control drops to the error report at the end, which leaves the dialog untouched.
            if (dlnaService != null) {
                AddDeviceCallBack.ResultBean resultBean = result.getResult();
                // Builds a JSON object whose quotes are escaped with backslashes, so it can be
                // embedded inside another string payload; for account "bob" it starts
                // {\"account\":\"bob\",\"password\":\"\", and the password slot is always an empty
                // string.
                String global_token = String.format("{\\\"account\\\":\\\"%s\\\",\\\"password\\\":\\\"%s\\\",\\\"accessToken\\\":\\\"%s\\\",\\\"refreshToken\\\":\\\"%s\\\"}", IOTLocalPreference.Companion.getUsername(), "", IOTLocalPreference.Companion.getAccessToken(), IOTLocalPreference.Companion.getRefreshToken());
                // Sends the device UID, REST endpoint, certificate and private key returned by the
                // cloud, plus the token string, to the device; the outcome arrives asynchronously
                // on the ServiceCallback.
                dlnaService.makeDlnaSetPDAClientCfg(resultBean.getDeviceUid(),
                        resultBean.getClientRestEndpoint(),
                        resultBean.getCertificatePem(),
                        resultBean.getPrivateKey(), global_token,
                        new ServiceCallback() {
                            @Override
                            public void onSuccess(Map map) {
                                ((Activity) param.cxt).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            // An exception thrown by the caller's onRegistered is
                                            // caught and printed, so it does not escape the posted
                                            // runnable.
                                            try {
                                                callback.onRegistered();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                AppLogger.error("IOT_SERVICE", "makeDlnaSetPDAClientCfg failed:" + error.getMessage());

                                // The failure message is requested on the callback's own thread,
                                // before the error report is posted to the UI thread.
                                if (param.bShowDlg) {
                                    WAApplication.instance.showLoadingWithDelay((Activity) param.cxt, true, "Registered device failed", 1000L);
                                }

                                ((Activity) param.cxt).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onRegisterError();
                                        }
                                    }
                                });
                            }
                        });
            } else {
                // No DLNA service: the failure is reported directly, and this already runs on the
                // main thread because the consumer is subscribed after observeOn(mainThread).
                if (callback != null) {
                    callback.onRegisterError();
                }
            }
        }
    }
}
