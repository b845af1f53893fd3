// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the stream quality the queues are built with.
package org.teleal.cling.support.playqueue.callback.d;

import org.teleal.cling.support.playqueue.callback.model.EQuality;

public class StreamQuality {

    public static EQuality current = EQuality.FLUENCY_DEFINITION;
}
