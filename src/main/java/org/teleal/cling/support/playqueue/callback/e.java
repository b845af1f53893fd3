package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

public abstract class e extends org.teleal.cling.controlpoint.a_2 {
    public e(w instanceId, Service service) {
        // The instance id is accepted but never sent; this action gets no input arguments here.
        super(new c(service.a("BrowseSpotifyList")));
    }

    public e(Service service) {
        this(new w(0), service);
    }
}
