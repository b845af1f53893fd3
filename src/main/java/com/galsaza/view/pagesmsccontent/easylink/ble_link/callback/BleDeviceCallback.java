/*
 * Listener for Bluetooth scanning: start, each device found with its info, and scan end.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.callback;

import com.galsaza.view.pagesmsccontent.easylink.ble_link.model.BleDeviceInfo;

public interface BleDeviceCallback {

    void onScanStart();

    void onDeviceFound(BleDeviceInfo deviceInfo);

    void onScanFinished();

}
