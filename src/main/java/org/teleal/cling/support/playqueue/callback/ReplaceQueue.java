/*
 * Prepares a ReplaceQueue action invocation whose one input, QueueContext, carries a whole queue
 * document as a string. Subclasses handle the result.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class ReplaceQueue extends org.teleal.cling.controlpoint.ActionCallback {

    public ReplaceQueue(ActionInvocation invocation) {
        super(invocation);
    }

    public ReplaceQueue(Service service, String queueContext) {
        this(new ActionInvocation(service.getAction("ReplaceQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);
    }
}
