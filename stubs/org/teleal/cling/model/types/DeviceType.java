// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a device type, kept as its URN string.
package org.teleal.cling.model.types;

public class DeviceType {

    private final String urn;

    public DeviceType(String urn) {
        this.urn = urn;
    }

    @Override
    public String toString() {
        return urn;
    }
}
