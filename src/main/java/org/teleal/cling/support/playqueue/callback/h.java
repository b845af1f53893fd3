package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

public class h extends  org.teleal.cling.controlpoint.a_2{

    public h(Service service,String queueName) {
        // Instance id 0 is the default.
        this(new w(0),service,queueName);
    }

    /**
     * The instance id never reaches the invocation; only QueueName is sent.
     */
    public h(w instanceId, Service service,String queueName) {
        super(new c(service.a("GetQueueIndex")));
        a().a("QueueName",queueName);
    }

    @Override
    public void a(c invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void a(c invocation) {
    }
}
