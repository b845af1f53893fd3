/*
 * Wraps a FragDirectPureBatteryMode$3 and a DeviceItem in a Runnable, so the pair can be posted or
 * scheduled and later handed together to FragDirectPureBatteryMode$3.access$3500 when it runs.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import com.galsaza.model.DeviceItem;

/**
 * Runs the battery mode callback for the given device.
 */
final class BatteryModeDeviceTask implements Runnable {
    private final FragDirectPureBatteryMode$3 fragment;
    private final DeviceItem device;

    /**
     * The constructor is private, so create is the only way to get an instance, typed as a plain
     * Runnable.
     */
    private BatteryModeDeviceTask(FragDirectPureBatteryMode$3 fragment, DeviceItem device) {
        this.fragment = fragment;
        this.device = device;
    }

    public static Runnable create(FragDirectPureBatteryMode$3 fragment, DeviceItem device) {
        return new BatteryModeDeviceTask(fragment, device);
    }

    @Override
    public void run() {
        FragDirectPureBatteryMode$3.access$3500(fragment, device);
    }
}
