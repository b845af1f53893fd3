// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// PlayQueue SetKeyMapping: stores a preset (key mapping) list, QueueContext XML.
package org.teleal.cling.support.playqueue.callback.b;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetKeyMapping extends org.teleal.cling.controlpoint.ActionCallback {

    public SetKeyMapping(Service service, String keyMapping) {
        super(new ActionInvocation(service.getAction("SetKeyMapping")));
        getActionInvocation().setInput("QueueContext", keyMapping);
    }
}
