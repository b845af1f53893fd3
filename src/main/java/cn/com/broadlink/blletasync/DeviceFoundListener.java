/*
 * Receives device updates from the SDK scan filter and records each device in the manager's shared
 * map, which the query, configuration and matching code read.
 */
package cn.com.broadlink.blletasync;

import cn.com.broadlink.sdk.scan.listener.DeviceFilter;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import org.json.JSONException;

final class DeviceFoundListener extends DeviceFilter {
    final DeviceSyncManager owner;

    DeviceFoundListener(DeviceSyncManager manager) {
        owner = manager;
    }

    @Override
    public final void onDeviceUpdate(BLDNADevice device, boolean forDiscover) {
        // The map is keyed by did, so a repeated update for the same device replaces its earlier
        // entry instead of adding a second one.
        owner.devices.put(device.getDid(), device);

        try {
            // 解析出设备的did,mac,name,pid
            DeviceSyncManager.deviceToJson(device);
        } catch (JSONException e) {
            // JSONObject解析失败
            e.printStackTrace();
        }
    }
}
