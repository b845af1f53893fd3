/*
 * Runs on the UI thread after the DLNA request for the device description fails: it hides the
 * loading dialog if this registration showed one, then reports onRegisterError to the caller.
 */
package com.galsaza.view.iotaccountcontrol.util;

import android.app.Activity;

import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;

final class GetPdaFailureRunnable implements Runnable {
    private final IOTRegistDeviceParam param;
    private final DeviceRegistrar.RegisterCallback callback;

    private GetPdaFailureRunnable(IOTRegistDeviceParam param, DeviceRegistrar.RegisterCallback callback) {
        this.param = param;
        this.callback = callback;
    }

    public static Runnable create(IOTRegistDeviceParam param, DeviceRegistrar.RegisterCallback callback) {
        return new GetPdaFailureRunnable(param, callback);
    }

    @Override
    public void run() {
        if (param.bShowDlg) {
            WAApplication.instance.showLoading((Activity) param.cxt, false, null);
        }

        // A null callback is allowed; only the dialog is hidden.
        if (callback != null) {
            callback.onRegisterError();
        }
    }
}
