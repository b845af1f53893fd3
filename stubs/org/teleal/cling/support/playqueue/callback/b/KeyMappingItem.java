// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// one preset (key mapping) slot.
package org.teleal.cling.support.playqueue.callback.b;

public class KeyMappingItem {

    /** Name (the queue name). */
    public String name = "";
    /** URL the slot plays. */
    public String url = "";
    public String picUrl = "";
    /** Track metadata (DIDL-Lite). */
    public String metadata = "";
    public String source = "";
    /** True for a radio station. */
    public boolean isRadio;
}
