// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// ActionCallback: one action invocation run asynchronously by the control point, ending in
// success(invocation) or failure(invocation, response, defaultMessage).
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.protocol.SendingAction;

public abstract class ActionCallback implements Runnable {

    private final ActionInvocation invocation;

    protected ActionCallback(ActionInvocation invocation) {
        this.invocation = invocation;
    }

    public ActionInvocation getActionInvocation() {
        return invocation;
    }

    @Override
    public void run() {
        SendingAction.Failure failure = SendingAction.send(invocation);
        if (failure == null) {
            succeeded(invocation);
        } else {
            failure(invocation, failure.statusCode > 0 ? new UpnpResponse(failure.statusCode, failure.statusMessage) : null,
                    failure.message);
        }
    }

    /** Called with the answered invocation; hands it to the success callback. */
    protected void succeeded(ActionInvocation invocation) {
        success(invocation);
    }

    public abstract void success(ActionInvocation invocation);

    /** failure(invocation, response, defaultMessage); the response is null when no answer came. */
    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    @Override
    public String toString() {
        return "(ActionCallback) " + invocation.getAction().getName();
    }
}
