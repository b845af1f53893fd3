/*
 * Holds one scan result: the Bluetooth device, its RSSI value, its raw advertisement bytes (kept
 * as the given array) and a pin, plus a display name set afterwards.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.model;

import android.bluetooth.BluetoothDevice;

public class BleDeviceInfo {

    private BluetoothDevice device;
    private int rssi;
    private byte[] data;
    private String pin;

    private String deviceName;

    public BleDeviceInfo(BluetoothDevice device, int rssi,
                         byte[] data, String pin) {
        this.device = device;
        this.rssi = rssi;
        this.data = data;
        this.pin = pin;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
