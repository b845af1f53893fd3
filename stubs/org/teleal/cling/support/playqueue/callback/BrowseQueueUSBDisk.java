// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// PlayQueue BrowseQueue of the USB disk queue ("USBDiskQueue"): hands the QueueContext XML to
// received(queueName, queueContext) before the success callback.
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class BrowseQueueUSBDisk extends org.teleal.cling.controlpoint.ActionCallback {

    private static final String QUEUE_NAME = "USBDiskQueue";

    public BrowseQueueUSBDisk(Service service) {
        super(new ActionInvocation(service.getAction("BrowseQueue")));
        getActionInvocation().setInput("QueueName", QUEUE_NAME);
    }

    @Override
    protected void succeeded(ActionInvocation invocation) {
        ActionArgumentValue context = invocation.getOutput("QueueContext");
        received(QUEUE_NAME, context == null ? null : context.toString());
        super.succeeded(invocation);
    }

    public abstract void received(String queueName, Object result);
}
