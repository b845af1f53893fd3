// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// an SSDP datagram (M-SEARCH answer or NOTIFY) with its start line and headers.
package org.teleal.cling.model.message;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class IncomingDatagramMessage {

    private final String startLine;
    private final Map<String, String> headers = new TreeMap<String, String>();

    public IncomingDatagramMessage(String startLine) {
        this.startLine = startLine;
    }

    /** Header names are kept in upper case. */
    public void putHeader(String name, String value) {
        headers.put(name.trim().toUpperCase(Locale.ROOT), value.trim());
    }

    public String getHeader(String name) {
        return headers.get(name.toUpperCase(Locale.ROOT));
    }

    /** An M-SEARCH answer: "HTTP/1.x 200 OK". */
    public boolean isSearchResponse() {
        return startLine.startsWith("HTTP/1.") && startLine.contains(" 200");
    }

    public boolean isNotify() {
        return startLine.startsWith("NOTIFY ");
    }
}
