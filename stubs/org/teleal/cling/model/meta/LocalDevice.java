// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a device hosted by this app. This replacement hosts none, so none is ever registered.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {

    private final DeviceIdentity identity;

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details) {
        super(type, details);
        this.identity = identity;
    }

    @Override
    public DeviceIdentity getIdentity() {
        return identity;
    }
}
