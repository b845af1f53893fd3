package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class g extends org.teleal.cling.controlpoint.ActionCallback {

    public g(ActionInvocation invocation) {
        super(invocation);
    }

    public g(Service service, String queueContext) {
        // The queue context is sent under the argument name QueueName, not QueueContext.
        this(new ActionInvocation(service.getAction("DeleteQueue")));
        getActionInvocation().setInput("QueueName", queueContext);
    }
}
