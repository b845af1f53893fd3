package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

public abstract class f extends org.teleal.cling.controlpoint.a_2 {

    public f(Service service, String queueContext) {
        // Instance id 0 is the default.
        this(new w(0), service, queueContext);
    }

    /**
     * instanceId is unused; only QueueContext is sent with CreateQueue.
     */
    public f(w instanceId, Service service, String queueContext) {
        super(new c(service.a("CreateQueue")));

        a().a("QueueContext", queueContext);
    }

    @Override
    public void a(c invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void a(c invocation) {
    }

}
