// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// AVTransport Seek to a relative time ("REL_TIME", target "H:MM:SS").
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.a_2;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

public abstract class Seek extends a_2 {

    public Seek(Service service, String relativeTimeTarget) {
        super(new c(service.a("Seek")));
        a().a("InstanceID", new w(0));
        a().a("Unit", "REL_TIME");
        a().a("Target", relativeTimeTarget);
    }

    /** success: nothing to read. */
    @Override
    public void a(c invocation) {
    }
}
