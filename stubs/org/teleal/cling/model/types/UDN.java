// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a unique device name, "uuid:...".
package org.teleal.cling.model.types;

public class UDN {

    private final String identifier;

    public UDN(String identifier) {
        // This constructor strips a leading "uuid:"; in Cling only UDN.valueOf strips it, and the
        // constructor keeps the string as given.
        this.identifier = identifier.startsWith("uuid:") ? identifier.substring(5) : identifier;
    }

    public String getIdentifierString() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && ((UDN) o).identifier.equals(identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return "uuid:" + identifier;
    }
}
