// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the vendor AVTransport SetPDADeviceInfo: this phone's name, language, network, level and time zone.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.a_2;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

public abstract class SetPDADeviceInfo extends a_2 {

    public SetPDADeviceInfo(Service service, String name, String language, String network, String level, String timeZone) {
        super(new c(service.a("SetPDADeviceInfo")));
        a().a("InstanceID", new w(0));
        a().a("DeviceName", name);
        a().a("Language", language);
        a().a("Network", network);
        a().a("Level", level);
        a().a("TimeZone", timeZone);
    }

    /** success: nothing to read. */
    @Override
    public void a(c invocation) {
    }
}
