/*
 * Prepares a PlayQueueWithIndex action invocation that names a queue and a position in it;
 * subclasses handle the outcome of the call.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class PlayQueueWithIndex extends org.teleal.cling.controlpoint.ActionCallback {

    public PlayQueueWithIndex(Service service, String queueName, UnsignedIntegerFourBytes index) {
        // The short form passes instance 0 to the full constructor.
        this(new UnsignedIntegerFourBytes(0), service, queueName, index);
    }

    /**
     * The instance id is dropped; Index is passed through as the caller's UnsignedIntegerFourBytes value.
     */
    public PlayQueueWithIndex(UnsignedIntegerFourBytes instanceId, Service service, String queueName, UnsignedIntegerFourBytes index) {
        super(new ActionInvocation(service.getAction("PlayQueueWithIndex")));
        // Both inputs are set by argument name; these names must match the service's action
        // description. QueueName is set before Index.
        getActionInvocation().setInput("QueueName", queueName);
        getActionInvocation().setInput("Index", index);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
