// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// queue source names.
package org.teleal.cling.support.playqueue.callback.model;

public class QueueSourceType {

    public static final String LOCAL = "LOCAL";
}
