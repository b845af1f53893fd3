package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

public abstract class a_2 extends org.teleal.cling.controlpoint.a_2 {

    public a_2(Service service, String queueContext) {
        // Instance id 0 is used when none is given.
        this(new w(0), service, queueContext);
    }

    /**
     * The instance id is accepted but never added to the invocation.
     */
    public a_2(w instanceId, Service service, String queueContext) {
        super(new c(service.a("AppendTracksInQueue")));
        a().a("QueueContext", queueContext);
    }

    @Override
    public void a(c invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void a(c invocation) {
    }
}
