package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

public abstract class c_2 extends org.teleal.cling.controlpoint.a_2 {

    public c_2(c invocation) {
        super(invocation);
    }

    public c_2(Service service, String queueContext) {
        // Only QueueContext is set; any other input arguments stay unset.
        this(new c(service.a("BackUpQueue")));
        a().a("QueueContext", queueContext);
    }
}
