// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a DIDL-Lite resource (res): URI, MIME type, size and duration.
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class Res {

    private final MimeType mimeType;
    private final Long size;
    private final String value;
    private String duration;

    public Res(MimeType mimeType, Long size, String value) {
        this.mimeType = mimeType;
        this.size = size;
        this.value = value;
    }

    /** getValue(): the URI. */
    public String getValue() {
        return value;
    }

    /** setDuration("H:MM:SS") */
    public void setDuration(String duration) {
        this.duration = duration;
    }
}
