/*
 * Abstract callback for the BackUpQueue action; it sends only a QueueContext, and subclasses
 * supply the success and failure handling.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class BackUpQueue extends org.teleal.cling.controlpoint.ActionCallback {

    /**
     * Takes a prepared invocation; the other constructor builds one.
     */
    public BackUpQueue(ActionInvocation invocation) {
        super(invocation);
    }

    public BackUpQueue(Service service, String queueContext) {
        this(new ActionInvocation(service.getAction("BackUpQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);
    }
}
