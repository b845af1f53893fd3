// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the DIDL-Lite upnp:writeStatus values.
package org.teleal.cling.support.model;

public enum WriteStatus {
    WRITABLE, PROTECTED, NOT_WRITABLE, UNKNOWN, MIXED
}
