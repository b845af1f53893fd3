// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a standard UPnP service type (urn:schemas-upnp-org:service:NAME:1).
package org.teleal.cling.model.types;

public class UDAServiceType {

    private final String type;

    public UDAServiceType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** True when the given service type string names this service type (any version). */
    public boolean matches(String serviceType) {
        return serviceType != null && serviceType.contains(":service:" + type + ":");
    }

    @Override
    public String toString() {
        return "urn:schemas-upnp-org:service:" + type + ":1";
    }
}
