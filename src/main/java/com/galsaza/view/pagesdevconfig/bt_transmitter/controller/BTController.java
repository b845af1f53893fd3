/*
 * Declares the Bluetooth operations the app can ask a device to perform, from reading paired
 * history and running discovery to connecting and dropping an A2DP link. Each call names the host
 * device, a Bluetooth target and a BTResultCallback that receives the outcome.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.controller;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

public interface BTController {
    void getHistory(DeviceItem device, BTDeviceItem btDevice, BTResultCallback callback);

    /**
     * Takes a BTStatus, whose server value selects what is stopped, in place of a target device.
     */
    void stopServer(DeviceItem device, BTStatus status, BTResultCallback callback);

    void deleteHistory(DeviceItem device, BTDeviceItem btDevice, BTResultCallback callback);

    void startDiscovery(DeviceItem device, BTDeviceItem btDevice, BTResultCallback callback);

    void getDiscoveryResult(DeviceItem device, BTDeviceItem btDevice, BTResultCallback callback);

    void clearDiscoveryResult(DeviceItem device, BTDeviceItem btDevice, BTResultCallback callback);

    void connectA2dp(DeviceItem device, BTDeviceItem btDevice, BTResultCallback callback);

    void disconnectA2dp(DeviceItem device, BTDeviceItem btDevice, BTResultCallback callback);

    void getPairStatus(DeviceItem device, BTDeviceItem btDevice, BTResultCallback callback);
}
