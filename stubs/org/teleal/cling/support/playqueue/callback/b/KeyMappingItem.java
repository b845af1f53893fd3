// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// one preset (key mapping) slot.
package org.teleal.cling.support.playqueue.callback.b;

public class KeyMappingItem {

    /** Name (the queue name). */
    public String name = "";
    /** URL the slot plays. */
    public String url = "";
    /** Picture URL. */
    public String picUrl = "";
    /** Track metadata (DIDL-Lite). */
    public String metadata = "";
    /** Source name. */
    public String source = "";
    /** True for a radio station. */
    public boolean isRadio;
}
