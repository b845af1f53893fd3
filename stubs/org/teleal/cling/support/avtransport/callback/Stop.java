// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// AVTransport Stop (instance 0).
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.a_2;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

public abstract class Stop extends a_2 {

    public Stop(Service service) {
        super(new c(service.a("Stop")));
        a().a("InstanceID", new w(0));
    }

    /** success: nothing to read. */
    @Override
    public void a(c invocation) {
    }
}
