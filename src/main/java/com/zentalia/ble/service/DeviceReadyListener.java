/*
 * Search callback that also receives a BleDevice2 once it is ready.
 */
package com.zentalia.ble.service;

import com.zentalia.device.BleDevice2;

public interface DeviceReadyListener extends SearchCallback {

    void onDeviceReady(BleDevice2 device);
}
