// Stand-in for the Tencent QRom WUP component (not served): keeps the asymmetrically encrypted requests
// that are under way.
package qrom.component.wup.asym;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import qrom.component.wup.base.android.HandlerWorkRunner;
import qrom.component.wup.request.ReqModule;
import qrom.component.wup.request.RequestPipeline;
import qrom.component.wup.request.WupRequest;

final class RequestHost {
    final Map<Long, PendingRequest> pendingRequests = new ConcurrentHashMap<Long, PendingRequest>();
    final RequestDispatcher dispatcher = new RequestDispatcher();
    final HandlerWorkRunner workRunner;

    RequestHost(HandlerWorkRunner workRunner) {
        this.workRunner = workRunner;
    }

    static String getRequestName(WupRequest request) {
        return request.servantName + "." + request.funcName;
    }

    static final class PendingRequest {
        final long seq;
        final RequestPipeline.Callback callback;
        final ReqModule.Entry entry;

        PendingRequest(long seq, RequestPipeline.Callback callback, ReqModule.Entry entry) {
            this.seq = seq;
            this.callback = callback;
            this.entry = entry;
        }
    }
}
