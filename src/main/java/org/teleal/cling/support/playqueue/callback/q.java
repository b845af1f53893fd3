package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

public abstract class q extends org.teleal.cling.controlpoint.a_2 {

    public q(c invocation) {
        super(invocation);
    }

    public q(Service service, String queueName) {
        // Only QueueName is set on the SetQueuePolicy action.
        this(new c(service.a("SetQueuePolicy")));
        a().a("QueueName", queueName);
    }

}
