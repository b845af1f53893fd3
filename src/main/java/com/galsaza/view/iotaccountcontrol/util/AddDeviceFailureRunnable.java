/*
 * Handles a failed request to the cloud account service once DeviceRegistrar posts it to the UI
 * thread: it hides the loading dialog if this registration showed one, then reports the error to
 * the caller's callback.
 */
package com.galsaza.view.iotaccountcontrol.util;

import android.app.Activity;

import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;

final class AddDeviceFailureRunnable implements Runnable {
    private final IOTRegistDeviceParam param;
    private final DeviceRegistrar.RegisterCallback callback;

    private AddDeviceFailureRunnable(IOTRegistDeviceParam param, DeviceRegistrar.RegisterCallback callback) {
        this.param = param;
        this.callback = callback;
    }

    public static Runnable create(IOTRegistDeviceParam param, DeviceRegistrar.RegisterCallback callback) {
        return new AddDeviceFailureRunnable(param, callback);
    }

    @Override
    public void run() {
        if (param.bShowDlg) {
            WAApplication.instance.showLoading((Activity) param.cxt, false, null);
        }

        // The callback may be null because registerDevice accepts it without a check; the dialog
        // is still hidden in that case.
        if (callback != null) {
            callback.onRegisterError();
        }
    }
}
