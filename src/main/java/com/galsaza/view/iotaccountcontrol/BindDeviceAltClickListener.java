/*
 * Ignores the clicked view and calls logout on the FragIOTBindDevice given to create. One listener
 * instance therefore serves exactly one fragment, and create is its only entry point.
 */
package com.galsaza.view.iotaccountcontrol;

import android.view.View;

/**
 * Forwards a click to FragIOTBindDevice.logout.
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
        device.logout();
    }
}
