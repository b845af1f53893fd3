/*
 * Prepares a UserLogin action invocation for an account source from the caller's name, password,
 * code and proxy strings; subclasses handle the result.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class UserLogin extends org.teleal.cling.controlpoint.ActionCallback {

    public UserLogin(ActionInvocation invocation) {
        super(invocation);
    }

    public UserLogin( Service service,String AccountSource,String UserName,String PassWord,String Code,String Proxy) {
        this(new ActionInvocation(service.getAction("UserLogin")));
        getActionInvocation().setInput("AccountSource", AccountSource);
        getActionInvocation().setInput("UserName", UserName);
        getActionInvocation().setInput("PassWord", PassWord);
        // SavePass is sent as 0 on every call; no constructor parameter sets it.
        getActionInvocation().setInput("SavePass", new UnsignedIntegerFourBytes(0));
        getActionInvocation().setInput("Code", Code);
        getActionInvocation().setInput("Proxy",Proxy);
    }
}
