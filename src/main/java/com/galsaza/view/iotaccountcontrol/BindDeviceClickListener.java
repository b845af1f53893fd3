/*
 * Ignores the clicked view and calls bindDevice on the FragIOTBindDevice given to create. The
 * private constructor makes create the only way to obtain an instance.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

/**
 * Forwards a click to FragIOTBindDevice.bindDevice.
 */
final class BindDeviceClickListener implements View.OnClickListener {

    private final FragIOTBindDevice device;

    private BindDeviceClickListener(FragIOTBindDevice device) {
        this.device = device;
    }

    public static View.OnClickListener create(FragIOTBindDevice device) {
        return new BindDeviceClickListener(device);
    }

    @Override
    public void onClick(View v) {
        device.bindDevice();
    }
}
