package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

public abstract class g extends org.teleal.cling.controlpoint.a_2 {

    public g(c invocation) {
        super(invocation);
    }

    public g(Service service, String queueContext) {
        // The queue context is sent under the argument name QueueName, not QueueContext.
        this(new c(service.a("DeleteQueue")));
        a().a("QueueName", queueContext);
    }
}
