package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

public abstract class o extends org.teleal.cling.controlpoint.a_2 {

    public o(c invocation) {
        super(invocation);
    }

    public o(Service service, String queueContext) {
        this(new c(service.a("ReplaceQueue")));
        // Only QueueContext is set on the ReplaceQueue action.
        a().a("QueueContext", queueContext);
    }
}
