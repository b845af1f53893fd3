/*
 * Hooks asymmetric-encryption requests into the request pipeline: onRequest records each such
 * request in the host's pending map under its sequence number and hands a RequestTask to the
 * dispatcher's executor, while onRemove drops that entry by the same number.
 */
package qrom.component.wup.asym;

import qrom.component.wup.request.ReqModule;
import qrom.component.wup.request.RequestPipeline;
import qrom.component.wup.request.WupRequest;

final class RequestModule implements ReqModule {
    final RequestHost host;

    RequestModule(RequestHost rh) {
        this.host = rh;
    }

    @Override
    public final RequestPipeline.Result onRequest(long seq, Object obj, RequestPipeline.Callback callback) {
        // The pipeline passes the entry as a plain Object, so any other type fails here with
        // ClassCastException.
        ReqModule.Entry req = (ReqModule.Entry) obj;
        // Only asymmetric-encryption requests are taken over by this module
        if (req.request.requestType != WupRequest.RequestType.ASYM_ENCRPT_REQUEST) {
            return RequestPipeline.NOT_HANDLED;
        }
        this.host.pendingRequests.put(seq, new RequestHost.PendingRequest(seq, callback, req));
        RequestDispatcher executor = this.host.dispatcher;
        executor.getExecutor().execute(new RequestTask(seq, RequestHost.getRequestName(req.request), req.request.runEnvType, executor.config, this.host.workRunner, this.host));
        return RequestPipeline.HANDLED;
    }

    @Override
    public final void onRemove(long seq) {
        // Long.valueOf matches the boxed Long key that put stored under; an unknown seq leaves the
        // map unchanged.
        this.host.pendingRequests.remove(Long.valueOf(seq));
    }

    @Override
    public final String getModuleName() {
        return RequestHost.class.getName() + "_ReqModule";
    }
}
