// Stand-in for the BroadLink device/cloud SDK (not served): a listener of found devices.
package cn.com.broadlink.sdk.scan.listener;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

/**
 * A device filter that keeps every device and is told of each device the controller adds
 * (onDeviceUpdate).
 */
public abstract class DeviceFilter implements cn.com.broadlink.sdk.device.filter.DeviceFilter {

    public abstract void onDeviceUpdate(BLDNADevice device, boolean forDiscover);

    @Override
    public boolean accepts(String deviceInfo) {
        return true;
    }

    @Override
    public void markSeen(String deviceInfo, boolean seen) {
    }
}
