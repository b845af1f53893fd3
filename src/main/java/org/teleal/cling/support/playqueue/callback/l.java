package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

public abstract class l extends org.teleal.cling.controlpoint.a_2 {

    public l(Service service, String queueName, w index) {
        // Instance id 0 is the default.
        this(new w(0), service, queueName, index);
    }

    /**
     * The instance id is dropped; Index is passed through as the caller's w value.
     */
    public l(w instanceId, Service service, String queueName, w index) {
        super(new c(service.a("PlayQueueWithIndex")));
        a().a("QueueName", queueName);
        a().a("Index", index);
    }

    @Override
    public void a(c invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void a(c invocation) {
    }
}
