/*
 * Receives a notice when scanning starts and one per scan result.
 */
package com.zentalia.listener;

import com.zentalia.device.BleDevice2;

public interface ScanListener {

    void onScanStart();

    void onScanResult(BleDevice2 bleDevice);

}
