// Stand-in for the Tencent QRom WUP component (not served): the request pipeline's stages. With no WUP
// server reachable, nothing is sent through it.
package qrom.component.wup.dispatch.base;

import java.util.ArrayList;
import java.util.List;

import qrom.component.wup.base.android.HandlerWorkRunner;

public abstract class BaseDispatcher {
    protected final HandlerWorkRunner workRunner;
    protected final List<Object> preProcessors = new ArrayList<Object>();
    protected final List<Object> postProcessors = new ArrayList<Object>();
    protected Object transport;

    protected BaseDispatcher(HandlerWorkRunner workRunner) {
        this.workRunner = workRunner;
    }
}
