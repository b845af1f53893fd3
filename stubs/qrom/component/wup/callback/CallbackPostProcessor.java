// Stand-in for the Tencent QRom WUP component (not served): a stage of the request pipeline.
package qrom.component.wup.callback;

import qrom.component.wup.base.android.HandlerWorkRunner;

public class CallbackPostProcessor {
    private final HandlerWorkRunner workRunner;

    public CallbackPostProcessor(HandlerWorkRunner workRunner) {
        this.workRunner = workRunner;
    }
}
