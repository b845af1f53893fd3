// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the vendor AVTransport SetPDADeviceInfo: this phone's name, language, network, level and time zone.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetPDADeviceInfo extends ActionCallback {

    public SetPDADeviceInfo(Service service, String name, String language, String network, String level, String timeZone) {
        super(new ActionInvocation(service.getAction("SetPDADeviceInfo")));
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        getActionInvocation().setInput("DeviceName", name);
        getActionInvocation().setInput("Language", language);
        getActionInvocation().setInput("Network", network);
        getActionInvocation().setInput("Level", level);
        getActionInvocation().setInput("TimeZone", timeZone);
    }

    /** success: nothing to read. */
    @Override
    public void success(ActionInvocation invocation) {
    }
}
