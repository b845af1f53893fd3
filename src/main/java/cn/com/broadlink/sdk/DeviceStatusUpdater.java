/*
 * Applies online reports from DeviceStatusChecker to the devices cached in controller.devices.
 * Devices in state 1, which ProbeTask sets when it finds a device, are left untouched. Other
 * cached devices get a new refresh time on every report, but controller.statusListener is told
 * only when the state actually changes. Reports for unknown ids are ignored.
 */
package cn.com.broadlink.sdk;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import java.util.ArrayList;

final class DeviceStatusUpdater implements DeviceStatusChecker.DeviceStatusListener {

    final ControllerCore controller;

    DeviceStatusUpdater(ControllerCore controller) {
        this.controller = controller;
    }

    @Override
    public final void onStatusChanged(String deviceId, int status) {
        // Only 2 and 3 are handled, and any other status value is ignored. For example, a cached 3
        // with a report of 2 becomes 2 and notifies, while a cached 2 with a report of 2 only
        // refreshes the time.
        if (status == 2) {
            BLDNADevice device = controller.devices.get(deviceId);
            if (device != null) {
                // State 1 takes precedence, so an online report never overrides a device just
                // found by probing.
                if (device.getState() != 1) {
                    device.setRefreshTime(System.currentTimeMillis());
                    if (device.getState() != 2) {
                        device.setState(2);
                        if (controller.statusListener != null) {
                            controller.statusListener.onStatusChanged(deviceId, status);
                        }
                    }
                }

            }
        } else if (status == 3) {

            BLDNADevice device = controller.devices.get(deviceId);
            if (device != null) {
                if (device.getState() != 1) {
                    device.setRefreshTime(System.currentTimeMillis());
                    if (device.getState() != 3) {
                        device.setState(3);

                        if (controller.statusListener != null) {
                            controller.statusListener.onStatusChanged(deviceId, status);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onStatusListChanged(ArrayList<BLDNADevice> devices) {

        // 遍历设备列表
        for (BLDNADevice temp : devices) {

            String id = temp.getDid();
            BLDNADevice device = controller.devices.get(id);
            // Copies the state from the reported device object, which StatusQueryTask has set to 2
            // or 3.
            if (device != null && device.getState() != 1) {

                device.setRefreshTime(System.currentTimeMillis());
                if (device.getState() != temp.getState()) {
                    device.setState(temp.getState());

                    if (controller.statusListener != null) {
                        controller.statusListener.onStatusChanged(id, device.getState());
                    }
                }
            }
        }
    }
}
