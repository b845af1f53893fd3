// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// PlayQueue RemoveTracksInQueue: removes the tracks RangStart..RangEnd of a queue.
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

public abstract class n extends org.teleal.cling.controlpoint.a_2 {

    public n(Service service, String queueName, int startIndex, int endIndex) {
        super(new c(service.a("RemoveTracksInQueue")));
        a().a("QueueName", queueName);
        a().a("RangStart", new org.teleal.cling.model.types.w(startIndex));
        a().a("RangEnd", new org.teleal.cling.model.types.w(endIndex));
    }
}
