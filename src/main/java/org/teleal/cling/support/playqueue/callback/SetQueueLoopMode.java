/*
 * Prepares a SetQueueLoopMode action invocation carrying a loop mode as an unsigned four-byte
 * value; subclasses handle the result.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetQueueLoopMode extends org.teleal.cling.controlpoint.ActionCallback {

    public SetQueueLoopMode(Service service, UnsignedIntegerFourBytes loopMode) {
        // This constructor builds the invocation; the int form only wraps its value and delegates
        // here.
        super(new ActionInvocation(service.getAction("SetQueueLoopMode")));
        getActionInvocation().setInput("LoopMode", loopMode);
    }

    /**
     * Convenience form wrapping the int in UnsignedIntegerFourBytes; negative values go to
     * UnsignedIntegerFourBytes unchanged.
     */
    public SetQueueLoopMode(Service service, int loopMode) {
        this(service, new UnsignedIntegerFourBytes(loopMode));
    }

}
