/*
 * Abstract callback for the DeleteQueue action; the string passed as queueContext is sent as the
 * QueueName input.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class DeleteQueue extends org.teleal.cling.controlpoint.ActionCallback {

    /**
     * Lets a caller pass its own invocation.
     */
    public DeleteQueue(ActionInvocation invocation) {
        super(invocation);
    }

    public DeleteQueue(Service service, String queueContext) {
        this(new ActionInvocation(service.getAction("DeleteQueue")));
        getActionInvocation().setInput("QueueName", queueContext);
    }
}
