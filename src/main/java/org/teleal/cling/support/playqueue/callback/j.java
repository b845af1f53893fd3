package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;

public abstract class j extends org.teleal.cling.controlpoint.a_2 {

    public j(c invocation) {
        super(invocation);
    }

    public j( Service service,String AccountSource,String UserName,String PassWord,String Code,String Proxy) {
        this(new c(service.a("UserLogin")));
        a().a("AccountSource", AccountSource);
        a().a("UserName", UserName);
        a().a("PassWord", PassWord);
        // SavePass is always sent as 0, regardless of caller input.
        a().a("SavePass", new w(0));
        a().a("Code", Code);
        a().a("Proxy",Proxy);
    }
}
