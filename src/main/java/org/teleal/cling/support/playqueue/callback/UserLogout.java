/*
 * Prepares a UserLogout action invocation for one account source; subclasses handle the result.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class UserLogout extends org.teleal.cling.controlpoint.ActionCallback {

    public UserLogout(ActionInvocation invocation) {
        super(invocation);
    }

    public UserLogout(Service service, String accountSource) {
        this(new ActionInvocation(service.getAction("UserLogout")));
        getActionInvocation().setInput("AccountSource", accountSource);
    }
}
