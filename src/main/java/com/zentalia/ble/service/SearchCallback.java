package com.zentalia.ble.service;

/**
 * Outcome of a BLE scan started through BleManager.startScan.
 */
public interface SearchCallback {

    /** The scan ended, on its timeout or when it was stopped. */
    void onScanFinished();

    /**
     * The scan could not start: 1 no BLE, 2 no Bluetooth service, 3 Bluetooth off, 4 Android
     * before 5.0, 5 no context.
     */
    void onScanFailed(int errorCode);
}
