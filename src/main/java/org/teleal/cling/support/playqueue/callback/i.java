package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class i extends org.teleal.cling.controlpoint.ActionCallback {

    public i(ActionInvocation invocation) {
        super(invocation);
    }

    public i(Service service,String username) {
        // The username value is sent as the AccountSource argument.
        this(new ActionInvocation(service.getAction("GetUserInfo")));
        getActionInvocation().setInput("AccountSource", username);
    }
}
