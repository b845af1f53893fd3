package com.galsaza.view.iotaccountcontrol;

import android.view.View;

/**
 * Forwards a click to FragIOTBindDevice through access$3500, passing the clicked view.
 */
final class BindDeviceAltClickListener implements View.OnClickListener {

    private final FragIOTBindDevice device;

    private BindDeviceAltClickListener(FragIOTBindDevice device) {
        this.device = device;
    }

    public static View.OnClickListener create(FragIOTBindDevice device) {
        return new BindDeviceAltClickListener(device);
    }

    @Override
    public void onClick(View v) {
        FragIOTBindDevice.access$3500(device, v);
    }
}
