package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

public abstract class p extends org.teleal.cling.controlpoint.a_2 {

    public p(Service service, w loopMode) {
        super(new c(service.a("SetQueueLoopMode")));
        a().a("LoopMode", loopMode);
    }

    /**
     * Convenience form wrapping the int in w; negative values go to w unchanged.
     */
    public p(Service service, int loopMode) {
        this(service, new w(loopMode));
    }

}
