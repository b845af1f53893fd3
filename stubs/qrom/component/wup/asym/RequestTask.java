// Stand-in for the Tencent QRom WUP component (not served): sends one asymmetrically encrypted request.
// No WUP server is reachable, so the request fails with ERROR_NO_SERVICE.
package qrom.component.wup.asym;

import qrom.component.wup.base.RunEnvType;
import qrom.component.wup.base.android.HandlerWorkRunner;

final class RequestTask implements Runnable {
    static final int ERROR_NO_SERVICE = -1;

    private final long seq;
    private final String name;
    private final HandlerWorkRunner workRunner;
    private final RequestHost host;

    RequestTask(long seq, String name, RunEnvType envType, Object config, HandlerWorkRunner workRunner, RequestHost host) {
        this.seq = seq;
        this.name = name;
        this.workRunner = workRunner;
        this.host = host;
    }

    @Override
    public void run() {
        workRunner.postWork(new Runnable() {
            @Override
            public void run() {
                RequestHost.PendingRequest pending = host.pendingRequests.remove(seq);
                if (pending != null) {
                    pending.callback.onFailed(seq, ERROR_NO_SERVICE, "no WUP service for " + name);
                }
            }
        });
    }
}
