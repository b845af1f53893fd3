// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the answer of AVTransport GetMediaInfo.
package org.teleal.cling.support.model;

import java.util.Map;

import org.teleal.cling.model.action.ActionArgumentValue;

public class MediaInfo {

    /**
     * Stored but never read, unlike Cling's MediaInfo, which reads its fields from it.
     */
    private final Map<String, ActionArgumentValue> values;

    public MediaInfo(Map<String, ActionArgumentValue> values) {
        this.values = values;
    }
}
