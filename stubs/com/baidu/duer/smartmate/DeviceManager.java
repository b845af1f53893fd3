// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the speakers the SDK knows.
package com.baidu.duer.smartmate;

import com.baidu.duer.smartmate.out.DuerDevice;

import java.util.LinkedHashMap;
import java.util.Map;

/** The speakers known by device id. */
public class DeviceManager {
    private final Map<String, DuerDevice> devices = new LinkedHashMap<String, DuerDevice>();

    public synchronized DuerDevice getDevice(String deviceId) {
        return devices.get(deviceId);
    }

    public synchronized void addDevice(DuerDevice device) {
        devices.put(device.getDeviceId(), device);
    }
}
