// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a speaker seen over Bluetooth LE.
package com.baidu.duer.smartmate.duerlink.bean;

import android.bluetooth.BluetoothDevice;

public class DuerBleDevice {
    private final BluetoothDevice bluetoothDevice;
    private final String bleDeviceName;

    public DuerBleDevice(BluetoothDevice bluetoothDevice, String bleDeviceName) {
        this.bluetoothDevice = bluetoothDevice;
        this.bleDeviceName = bleDeviceName;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getBleDeviceName() {
        return bleDeviceName;
    }
}
