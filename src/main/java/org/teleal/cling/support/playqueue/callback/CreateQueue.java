/*
 * Callback for the CreateQueue action with a single QueueContext input. Its success and failure
 * handlers are empty, so subclasses override the ones they need.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class CreateQueue extends org.teleal.cling.controlpoint.ActionCallback {

    /**
     * Defaults the instance id to 0.
     */
    public CreateQueue(Service service, String queueContext) {
        this(new UnsignedIntegerFourBytes(0), service, queueContext);
    }

    public CreateQueue(UnsignedIntegerFourBytes instanceId, Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("CreateQueue")));

        getActionInvocation().setInput("QueueContext", queueContext);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void success(ActionInvocation invocation) {
    }

}
