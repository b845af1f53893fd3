// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the search target header of the vendor's EasyLink search.
package org.teleal.cling.model.message.header;

public class EasyLinkHeader {

    /** The ST value sent. */
    public String getString() {
        return "ssdp:easylink";
    }
}
