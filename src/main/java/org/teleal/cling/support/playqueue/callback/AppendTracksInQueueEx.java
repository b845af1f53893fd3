/*
 * Invokes the AppendTracksInQueueEx action with QueueContext, Direction and StartIndex inputs.
 * Unlike AppendTracksInQueue it is concrete, and its success and failure handlers are empty, so it
 * can be executed as is when the result is not needed.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class AppendTracksInQueueEx extends org.teleal.cling.controlpoint.ActionCallback {

    /**
     * Delegates with instance id 0 and keeps the argument order of queueContext, startIndex,
     * direction.
     */
    public AppendTracksInQueueEx(Service service, String queueContext, int startIndex, int direction) {
        this(new UnsignedIntegerFourBytes(0), service, queueContext, startIndex, direction);
    }

    public AppendTracksInQueueEx(UnsignedIntegerFourBytes instanceId, Service service, String queueContext, int startIndex, int direction) {
        super(new ActionInvocation(service.getAction("AppendTracksInQueueEx")));
        // The input names must match the action's argument names in the service description.
        getActionInvocation().setInput("QueueContext", queueContext);
        // Direction and start index are sent as UnsignedIntegerFourBytes values, so negative ints
        // are passed straight to UnsignedIntegerFourBytes.
        getActionInvocation().setInput("Direction", new UnsignedIntegerFourBytes(direction));
        getActionInvocation().setInput("StartIndex", new UnsignedIntegerFourBytes(startIndex));
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
