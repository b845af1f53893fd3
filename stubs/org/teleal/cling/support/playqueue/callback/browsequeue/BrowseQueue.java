// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// PlayQueue BrowseQueue: reads the QueueContext XML of a named queue ("CurrentQueue", ...) and
// hands it to received(queueName, queueContext) before the success callback.
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class BrowseQueue extends org.teleal.cling.controlpoint.ActionCallback {

    private final String queueName;

    public BrowseQueue(Service service, String queueName) {
        super(new ActionInvocation(service.getAction("BrowseQueue")));
        this.queueName = queueName;
        getActionInvocation().setInput("QueueName", queueName);
    }

    /** Delivers the QueueContext to received(queueName, context), then reports success. */
    @Override
    protected void succeeded(ActionInvocation invocation) {
        ActionArgumentValue context = invocation.getOutput("QueueContext");
        received(queueName, context == null ? null : context.toString());
        super.succeeded(invocation);
    }

    public abstract void received(String queueName, Object result);
}
