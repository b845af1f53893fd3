package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;

/**
 * Scan for Bluetooth speakers and pairing with one of them.
 */
public interface AvailableSpeakerPresenter {
    /**
     * Clears any earlier scan result on the speaker and remembers the device.
     */
    void prepareDiscovery(DeviceItem device, BTDeviceItem btDevice);

    void startDiscovery(DeviceItem device, BTDeviceItem btDevice);

    void startPairing(DeviceItem device, BTDeviceItem btDevice);

    /** Stops the scan or pairing in progress; clearResult also clears the scan result. */
    void stopPairing(boolean clearResult);
}
