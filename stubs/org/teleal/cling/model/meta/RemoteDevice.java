// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a device found on the network.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public class RemoteDevice extends Device {

    private RemoteDeviceIdentity identity;

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceType type, DeviceDetails details) {
        super(type, details);
        this.identity = identity;
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return identity;
    }

    /** Replaces the identity after a new advertisement (new expiry). */
    public void setIdentity(RemoteDeviceIdentity identity) {
        this.identity = identity;
    }
}
