/*
 * Holds a BluetoothDevice together with its address and optional UUID strings. Instances come only
 * from the nested Builder, because the constructor is private. build does no validation, so any
 * field left unset stays null.
 */
package com.zentalia.device;

import android.bluetooth.BluetoothDevice;

public class BleDevice2 {

    private BluetoothDevice device;

    /**
     * Stored separately from device. BleManager sets it from device.getAddress(), but other
     * builders may leave it null or set a different value.
     */
    private String address;

    private String serviceUuid;

    private String writeUuid;

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return address;
    }

    private BleDevice2(String address, BluetoothDevice device, String serviceUuid, String writeUuid) {
        this.address = address;
        this.device = device;
        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
    }

    public static class Builder {
        private BluetoothDevice device;
        private String address;
        private String serviceUuid;
        private String writeUuid;

        public Builder setDevice(BluetoothDevice device) {
            this.device = device;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setServiceUuid(String serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public Builder setWriteUuid(String writeUuid) {
            this.writeUuid = writeUuid;
            return this;
        }

        public BleDevice2 build() {
            return new BleDevice2(address, device, serviceUuid, writeUuid);
        }
    }
}
