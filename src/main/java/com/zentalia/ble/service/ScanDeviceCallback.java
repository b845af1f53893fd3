package com.zentalia.ble.service;

import android.bluetooth.BluetoothDevice;

/**
 * A SearchCallback that receives each matching device as the platform's BluetoothDevice.
 */
public interface ScanDeviceCallback extends SearchCallback {

    /**
     * Called for each matching device. The end of the scan still arrives through onScanFinished.
     */
    void onDeviceScanned(BluetoothDevice device);
}
