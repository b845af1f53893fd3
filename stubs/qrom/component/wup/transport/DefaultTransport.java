// Stand-in for the Tencent QRom WUP component (not served): a stage of the request pipeline.
package qrom.component.wup.transport;

import qrom.component.wup.base.android.HandlerWorkRunner;

public class DefaultTransport {
    private final HandlerWorkRunner workRunner;

    public DefaultTransport(HandlerWorkRunner workRunner) {
        this.workRunner = workRunner;
    }
}
