// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// one preset (key mapping) slot.
package org.teleal.cling.support.playqueue.callback.b;

public class b {

    /** Name (the queue name). */
    public String a = "";
    /** URL the slot plays. */
    public String b = "";
    /** Picture URL. */
    public String c = "";
    /** Track metadata (DIDL-Lite). */
    public String d = "";
    /** Source name. */
    public String e_3 = "";
    /** True for a radio station. */
    public boolean f;
}
