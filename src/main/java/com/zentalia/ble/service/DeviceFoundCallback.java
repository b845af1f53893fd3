/*
 * Callback told of each discovered BleDevice2, with error reporting inherited.
 */
package com.zentalia.ble.service;

import com.zentalia.device.BleDevice2;

public interface DeviceFoundCallback extends ErrorCallback {

    void onDeviceFound(BleDevice2 device);
}
