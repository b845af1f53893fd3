// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a DIDL-Lite person (upnp:artist) with its role attribute.
package org.teleal.cling.support.model;

public class PersonWithRole {

    private final String name;
    private final String role;

    public PersonWithRole(String name, String role) {
        this.name = name;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
