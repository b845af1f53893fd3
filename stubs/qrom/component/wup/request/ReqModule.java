// Stand-in for the Tencent QRom WUP component (not served): a module of the request pipeline.
package qrom.component.wup.request;

public interface ReqModule {
    RequestPipeline.Result onRequest(long seq, Object obj, RequestPipeline.Callback callback);

    void onRemove(long seq);

    String getModuleName();

    /** A request as the pipeline hands it to a module. */
    class Entry {
        public final WupRequest request;

        public Entry(WupRequest request) {
            this.request = request;
        }
    }
}
