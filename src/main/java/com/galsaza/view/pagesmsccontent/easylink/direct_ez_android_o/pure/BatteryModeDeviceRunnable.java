/*
 * Captures a FragDirectPureBatteryMode$3 owner and a DeviceItem when create is called. When run,
 * it passes both to FragDirectPureBatteryMode$3.access$3300, so the device given at creation is
 * the one delivered.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import com.galsaza.model.DeviceItem;

final class BatteryModeDeviceRunnable implements Runnable {
    private final FragDirectPureBatteryMode$3 owner;
    private final DeviceItem device;

    private BatteryModeDeviceRunnable(FragDirectPureBatteryMode$3 owner, DeviceItem device) {
        this.owner = owner;
        this.device = device;
    }

    public static Runnable create(FragDirectPureBatteryMode$3 owner, DeviceItem device) {
        return new BatteryModeDeviceRunnable(owner, device);
    }

    @Override
    public void run() {
        FragDirectPureBatteryMode$3.access$3300(owner, device);
    }
}
