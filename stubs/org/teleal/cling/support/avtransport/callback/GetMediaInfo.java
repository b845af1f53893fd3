// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// AVTransport GetMediaInfo (instance 0); success hands the typed MediaInfo to a(invocation, info).
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.a_2;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;
import org.teleal.cling.support.model.MediaInfo;

public abstract class GetMediaInfo extends a_2 {

    public GetMediaInfo(Service service) {
        super(new c(service.a("GetMediaInfo")));
        a().a("InstanceID", new w(0));
    }

    @Override
    public void a(c invocation) {
        a(invocation, new MediaInfo(invocation.b()));
    }

    /** received(invocation, mediaInfo) */
    public abstract void a(c invocation, MediaInfo mediaInfo);
}
