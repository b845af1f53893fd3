/*
 * Prepares a GetUserInfo action invocation for one account source; subclasses supply the success
 * and failure handling.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetUserInfo extends org.teleal.cling.controlpoint.ActionCallback {

    public GetUserInfo(ActionInvocation invocation) {
        super(invocation);
    }

    public GetUserInfo(Service service,String username) {
        this(new ActionInvocation(service.getAction("GetUserInfo")));
        // The username parameter fills the AccountSource argument.
        getActionInvocation().setInput("AccountSource", username);
    }
}
