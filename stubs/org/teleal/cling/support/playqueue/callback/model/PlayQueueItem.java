// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a queue chosen as an alarm source, by its search URL.
package org.teleal.cling.support.playqueue.callback.model;

public class PlayQueueItem {

    public String searchUrl;
}
