// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the ContentDirectory BrowseFlag values.
package org.teleal.cling.support.model;

public enum BrowseFlag {
    METADATA("BrowseMetadata"), DIRECT_CHILDREN("BrowseDirectChildren");

    private final String protocolString;

    BrowseFlag(String protocolString) {
        this.protocolString = protocolString;
    }

    @Override
    public String toString() {
        return protocolString;
    }
}
