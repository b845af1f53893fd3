// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// PlayQueue GetKeyMapping: the preset (key mapping) list of the speaker, as QueueContext XML.
package org.teleal.cling.support.playqueue.callback.b;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetKeyMapping extends org.teleal.cling.controlpoint.ActionCallback {

    public GetKeyMapping(Service service) {
        super(new ActionInvocation(service.getAction("GetKeyMapping")));
    }
}
