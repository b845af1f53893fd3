package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

public abstract class r extends org.teleal.cling.controlpoint.a_2 {

    public r(c invocation) {
        super(invocation);
    }

    public r(Service service, String queueName, String songId, String action) {
        this(new c(service.a("SetSongsRecord")));
        a().a("QueueName", queueName);
        a().a("SongID", songId);
        a().a("Action", action);
    }
}
