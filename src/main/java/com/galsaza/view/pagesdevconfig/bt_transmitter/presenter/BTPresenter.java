/*
 * Actions on the speaker's list of remembered Bluetooth devices: read it again, connect, forget or
 * disconnect one; each call names the speaker and the device.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

/**
 * Paired-device list of the speaker's Bluetooth transmitter.
 */
public interface BTPresenter {
    void refreshDeviceList(DeviceItem device, BTDeviceItem btDevice);

    void connectDevice(DeviceItem device, BTDeviceItem btDevice);

    void forgetDevice(DeviceItem device, BTDeviceItem btDevice);

    void disconnectDevice(DeviceItem device, BTDeviceItem btDevice);
}
