/*
 * Control-point callback that invokes the service's AppendTracksInQueue action with only a
 * QueueContext input. Its success and failure handlers do nothing, so a subclass that needs the
 * outcome overrides them.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class AppendTracksInQueue extends org.teleal.cling.controlpoint.ActionCallback {

    /**
     * Uses instance id 0.
     */
    public AppendTracksInQueue(Service service, String queueContext) {
        this(new UnsignedIntegerFourBytes(0), service, queueContext);
    }

    public AppendTracksInQueue(UnsignedIntegerFourBytes instanceId, Service service, String queueContext) {
        super(new ActionInvocation(service.getAction("AppendTracksInQueue")));
        getActionInvocation().setInput("QueueContext", queueContext);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
