package com.galsaza.view.iotaccountcontrol;

import android.view.View;

/**
 * Forwards a click to FragIOTBindDevice through access$3600, passing the clicked view.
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
        FragIOTBindDevice.access$3600(device, v);
    }
}
