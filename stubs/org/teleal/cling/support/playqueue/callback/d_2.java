// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// PlayQueue BrowseQueue of the USB disk queue ("USBDiskQueue"): hands the QueueContext XML to
// a(queueName, queueContext) before the success callback.
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

public abstract class d_2 extends org.teleal.cling.controlpoint.a_2 {

    private static final String QUEUE_NAME = "USBDiskQueue";

    public d_2(Service service) {
        super(new c(service.a("BrowseQueue")));
        a().a("QueueName", QUEUE_NAME);
    }

    @Override
    protected void succeeded(c invocation) {
        ActionArgumentValue context = invocation.a("QueueContext");
        a(QUEUE_NAME, context == null ? null : context.toString());
        super.succeeded(invocation);
    }

    /** received(queueName, queueContext XML) */
    public abstract void a(String queueName, Object result);
}
