// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a MIME type (type/subtype).
package org.teleal.common.util;

public class MimeType {

    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
