package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

public class b_2 extends org.teleal.cling.controlpoint.a_2 {

    public b_2(Service service, String queueContext, int startIndex, int direction) {
        // Instance id defaults to 0; it is ignored by the other constructor anyway.
        this(new w(0), service, queueContext, startIndex, direction);
    }

    public b_2(w instanceId, Service service, String queueContext, int startIndex, int direction) {
        super(new c(service.a("AppendTracksInQueueEx")));
        a().a("QueueContext", queueContext);
        // Direction and start index are sent as unsigned-style w values, so negative ints are
        // passed straight to w.
        a().a("Direction", new w(direction));
        a().a("StartIndex", new w(startIndex));
    }

    @Override
    public void a(c invocation, UpnpResponse operation, String defaultMsg) {

    }

    @Override
    public void a(c invocation) {
    }
}
