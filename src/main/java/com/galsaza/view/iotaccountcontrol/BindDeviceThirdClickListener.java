/*
 * Ignores the clicked view and calls forgetPassword on the FragIOTBindDevice passed to create. The
 * private constructor keeps create as the only entry point.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

/**
 * Forwards a click to FragIOTBindDevice.forgetPassword.
 */
final class BindDeviceThirdClickListener implements View.OnClickListener {

    private final FragIOTBindDevice device;

    private BindDeviceThirdClickListener(FragIOTBindDevice device) {
        this.device = device;
    }

    public static View.OnClickListener create(FragIOTBindDevice device) {
        return new BindDeviceThirdClickListener(device);
    }

    @Override
    public void onClick(View v) {
        device.forgetPassword();
    }
}
