/*
 * Prepares a SetQueuePolicy action invocation that names the queue; subclasses handle the result.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetQueuePolicy extends org.teleal.cling.controlpoint.ActionCallback {

    public SetQueuePolicy(ActionInvocation invocation) {
        super(invocation);
    }

    public SetQueuePolicy(Service service, String queueName) {
        this(new ActionInvocation(service.getAction("SetQueuePolicy")));
        getActionInvocation().setInput("QueueName", queueName);
    }

}
