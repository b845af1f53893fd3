package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;

public abstract class i extends org.teleal.cling.controlpoint.a_2 {

    public i(c invocation) {
        super(invocation);
    }

    public i(Service service,String username) {
        // The username value is sent as the AccountSource argument.
        this(new c(service.a("GetUserInfo")));
        a().a("AccountSource", username);
    }
}
