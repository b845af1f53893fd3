/*
 * Builds a Cling action callback that invokes the service's GetQueueIndex action with the queue
 * name as its only input.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public class GetQueueIndex extends  org.teleal.cling.controlpoint.ActionCallback{

    public GetQueueIndex(Service service,String queueName) {
        this(new UnsignedIntegerFourBytes(0),service,queueName);
    }

    public GetQueueIndex(UnsignedIntegerFourBytes instanceId, Service service,String queueName) {
        // The action is looked up by name on the given service, so that service must declare
        // GetQueueIndex. QueueName is the only argument set on the invocation.
        super(new ActionInvocation(service.getAction("GetQueueIndex")));
        getActionInvocation().setInput("QueueName",queueName);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
