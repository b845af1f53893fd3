/*
 * Registers a discovered device with the cloud account through a chain of asynchronous steps.
 * registerDevice first sends the user to the sign-in screen if no access token is stored.
 * Otherwise fetchPdaDevice asks the device over DLNA for its description, registerPdaFromDlna
 * posts that description to the account service, and onAddDeviceResponse parses the reply and
 * hands its code to AddDeviceResultConsumer on the main thread. The failure runnables hide the
 * optional loading dialog and call onRegisterError; success ends in onRegistered once the device
 * accepts its credentials.
 */
package com.galsaza.view.iotaccountcontrol.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.iotaccountcontrol.IotAccountService;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;
import com.galsaza.view.iotaccountcontrol.model.callback.AddDeviceCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.GetPDADeviceInfoCallBack;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.teleal.cling.model.action.ActionArgumentValue;

import java.util.List;
import java.util.Map;

public class DeviceRegistrar {
    /**
     * Receives the final outcome; onRegistered fires only after the device has accepted its cloud
     * credentials, and several early exits in this class call neither method.
     */
    public interface RegisterCallback {
        void onRegisterError();
        void onRegistered();
    }

    /**
     * Does nothing when param.deviceItem is null.
     */
    public static void registerDevice(IOTRegistDeviceParam param, RegisterCallback registerCallback) {
        if (param.deviceItem != null) {
            AppLogger.info("APP-UI", "iot register device: " + param.deviceItem.ssidName);
            // not sign in, sign in then add
            if (TextUtils.isEmpty(IOTLocalPreference.Companion.getAccessToken())) {
                // The extras carry the device item and a "SIGN IN" fragment tag to
                // AccountLoginActivity; registerCallback is not called in this branch.
                Intent intent = new Intent(param.cxt, AccountLoginActivity.class);
                intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
                intent.putExtra("FRAGMENT_TAG", "SIGN IN");
                intent.putExtra("IOT_CURRENT_DEVICE", param.deviceItem);
                param.cxt.startActivity(intent);
            } else {
                // get device info
                fetchPdaDevice(param, registerCallback);
            }
        }
    }

    /**
     * The loading dialog appears only once a DLNA service for the device uuid is found; with no
     * service the method returns silently and the callback is never called.
     */
    private static void fetchPdaDevice(final IOTRegistDeviceParam param, final RegisterCallback callback) {
        DlnaService dlnaService = DlnaServiceManager.getInstance().getService(param.deviceItem.uuid);
        if (dlnaService != null) {
            if (param.bShowDlg) {
                WAApplication.instance.showLoading((Activity) param.cxt, true, null);
            }
            dlnaService.getPDADevice(new ServiceCallback() {
                @Override
                public void onSuccess(Map map) {
                    AppLogger.info("IOT_SERVICE", "getPDADevice Success: " + map.toString());
                    registerPdaFromDlna(map, param, callback);
                }

                @Override
                public void onFailure(Throwable error) {
                    // On a DLNA failure, GetPdaFailureRunnable hides the dialog and reports the
                    // error on the UI thread.
                    AppLogger.info("IOT_SERVICE", "getPDADevice failed: " + error.getMessage());
                    ((Activity) param.cxt).runOnUiThread(GetPdaFailureRunnable.create(param, callback));
                }
            });
        }
    }

    /**
     * A non-empty map must hold "GetDeviceInfo", "UUID" and "MacAddress", each an
     * ActionArgumentValue whose value is a String.
     */
    private static void registerPdaFromDlna(Map map, final IOTRegistDeviceParam param, final RegisterCallback callback) {
        // An empty map only hides the dialog; the callback is not told.
        if (map.size() == 0) {
            if (param.bShowDlg) {
                WAApplication.instance.showLoading((Activity) param.cxt, false, null);
            }
        } else {
            String info = (String) ((ActionArgumentValue) map.get("GetDeviceInfo")).getValue();
            String uuid = (String) ((ActionArgumentValue) map.get("UUID")).getValue();
            String bt_mac = (String) ((ActionArgumentValue) map.get("MacAddress")).getValue();

            // Removes a comma between a closing bracket and a closing brace, together with any
            // whitespace between them, so Gson accepts the text: "[1],\n }" becomes "[1]}".
            String s = info.replaceAll("\\]," + "[\\s]*" + "\\}", "]}");
            // GsonUtil returns null instead of throwing on malformed JSON, and the next check
            // treats that as a stop after hiding the dialog, with no callback.
            GetPDADeviceInfoCallBack getPDADeviceInfoCallBack = GsonUtil.fromJson(s, GetPDADeviceInfoCallBack.class);
            if (getPDADeviceInfoCallBack == null) {
                if (param.bShowDlg) {
                    WAApplication.instance.showLoading((Activity) param.cxt, false, null);
                }
            } else {
                List<GetPDADeviceInfoCallBack.EndpointsBean> endpointsBeans = getPDADeviceInfoCallBack.getEndpoints();
                // Only the first endpoint is renamed to the device's Name; any further endpoints
                // keep the names the device reported.
                if (endpointsBeans != null && endpointsBeans.size() > 0)
                    endpointsBeans.get(0).setFriendlyName(param.deviceItem.Name);

                // add to person services
                IotAccountService.Companion.getService().registerDevice(param.deviceItem.Name, "DEVICE", uuid,
                        bt_mac, bt_mac, "LIGHT",
                        bt_mac, getPDADeviceInfoCallBack, null, new HttpClient.ResultCallback() {
                            @SuppressLint("CheckResult")
                            @Override
                            public void onSuccess(Object response) {
                                // The dialog is hidden whatever the body holds; a null response
                                // then stops here without calling the callback.
                                if (param.bShowDlg) {
                                    WAApplication.instance.showLoading((Activity) param.cxt, false, null);
                                }

                                if (response != null) {
                                    onAddDeviceResponse(response, param, callback);
                                }
                            }

                            @Override
                            public void onFailure(Exception error) {
                                // On a transport failure from the account service,
                                // AddDeviceFailureRunnable hides the dialog and reports the error
                                // on the UI thread.
                                AppLogger.error("IOT_SERVICE", "iotAddDeviceToServices is failed:" + error);
                                ((Activity) param.cxt).runOnUiThread(AddDeviceFailureRunnable.create(param, callback));
                            }
                        });
            }
        }
    }

    /**
     * Parses the HTTP body as AddDeviceCallBack; if parsing fails or the code is blank, nothing
     * further happens and the callback is not called.
     */
    private static void onAddDeviceResponse(Object response, IOTRegistDeviceParam param, RegisterCallback callback) {
        HttpResponse httpResponse = (HttpResponse) response;
        AddDeviceCallBack result = GsonUtil.fromJson(httpResponse.body, AddDeviceCallBack.class);
        if (result != null && !StringUtils.isBlank(result.getCode())) {
            // The single code is delivered on the main thread and dropped by ContextPredicate when
            // param.cxt is null. Otherwise AddDeviceResultConsumer handles it, which also needs
            // the parsed result for the device credentials.
            Flowable.just(result.getCode()).observeOn(AndroidSchedulers.mainThread()).filter(ContextPredicate.create(param)).subscribe(AddDeviceResultConsumer.create(httpResponse, param, callback, result));
        }
    }
}
