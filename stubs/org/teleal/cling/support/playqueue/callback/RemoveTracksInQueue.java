// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// PlayQueue RemoveTracksInQueue: removes the tracks RangStart..RangEnd of a queue.
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class RemoveTracksInQueue extends org.teleal.cling.controlpoint.ActionCallback {

    public RemoveTracksInQueue(Service service, String queueName, int startIndex, int endIndex) {
        super(new ActionInvocation(service.getAction("RemoveTracksInQueue")));
        getActionInvocation().setInput("QueueName", queueName);
        getActionInvocation().setInput("RangStart", new org.teleal.cling.model.types.UnsignedIntegerFourBytes(startIndex));
        getActionInvocation().setInput("RangEnd", new org.teleal.cling.model.types.UnsignedIntegerFourBytes(endIndex));
    }
}
