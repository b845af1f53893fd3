/*
 * Wraps a FragDirectPureBatteryMode$3 and a DeviceItem in a Runnable that, when run, passes both
 * to FragDirectPureBatteryMode$3.access$3600.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import com.galsaza.model.DeviceItem;

/**
 * Runs the battery mode update callback for the given device.
 */
final class BatteryModeDeviceUpdateTask implements Runnable {
    private final FragDirectPureBatteryMode$3 fragment;
    private final DeviceItem device;

    private BatteryModeDeviceUpdateTask(FragDirectPureBatteryMode$3 fragment, DeviceItem device) {
        this.fragment = fragment;
        this.device = device;
    }

    public static Runnable create(FragDirectPureBatteryMode$3 fragment, DeviceItem device) {
        return new BatteryModeDeviceUpdateTask(fragment, device);
    }

    @Override
    public void run() {
        // BatteryModeDeviceTask has the same shape but calls access$3500, so using the wrong
        // factory silently routes to the other method.
        FragDirectPureBatteryMode$3.access$3600(fragment, device);
    }
}
