// Stand-in for the Tencent QRom WUP component (not served): options of an asynchronous WUP call.
package qrom.component.wup.apiv2;

import android.os.Looper;

public class AsyncWupOption {
    private final WupOption option;
    private final Looper callbackLooper;

    /** callbackLooper: where results are delivered; null for the component's own thread. */
    public AsyncWupOption(WupOption option, Looper callbackLooper) {
        this.option = option == null ? new WupOption() : option;
        this.callbackLooper = callbackLooper;
    }

    public boolean isUseUniPacketV3() {
        return option.isUseUniPacketV3();
    }

    Looper getCallbackLooper() {
        return callbackLooper;
    }
}
