package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

public abstract class k extends org.teleal.cling.controlpoint.a_2 {

    public k(c invocation) {
        super(invocation);
    }

    public k(Service service, String accountSource) {
        // Only AccountSource is sent; no user name is required to log out.
        this(new c(service.a("UserLogout")));
        a().a("AccountSource", accountSource);
    }
}
