// Replacement of the FastBle library (com.clj.fastble, not served) over Android's BLE API
// (android.bluetooth): a scanned or converted Bluetooth device.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * Unlike FastBle's BleDevice, this one is not Parcelable and has no getName or getKey.
 */
public class BleDevice {

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device) {
        this(device, 0, null);
    }

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    /** The device's MAC address, which identifies it among connections. */
    public String getMac() {
        return device != null ? device.getAddress() : null;
    }
}
