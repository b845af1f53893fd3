// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the vendor AVTransport GetPDADeviceInfo (instance 0); the caller reads the output map.
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetPDADeviceInfo extends ActionCallback {

    public GetPDADeviceInfo(Service service) {
        super(new ActionInvocation(service.getAction("GetPDADeviceInfo")));
        getActionInvocation().setInput("InstanceID", new UnsignedIntegerFourBytes(0));
    }

    /** success: nothing to read. */
    @Override
    public void success(ActionInvocation invocation) {
    }
}
