// Stand-in for the Tencent QRom WUP component (not served): runs asymmetrically encrypted requests.
package qrom.component.wup.asym;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class RequestDispatcher {
    final Object config = new Object();
    private final Executor executor = Executors.newSingleThreadExecutor();

    Executor getExecutor() {
        return executor;
    }
}
