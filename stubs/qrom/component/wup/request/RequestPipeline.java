// Stand-in for the Tencent QRom WUP component (not served): the answers of a pipeline module.
package qrom.component.wup.request;

public final class RequestPipeline {
    public static final Result HANDLED = new Result(true);
    public static final Result NOT_HANDLED = new Result(false);

    private RequestPipeline() {
    }

    /** Whether a module took a request. */
    public static final class Result {
        public final boolean handled;

        Result(boolean handled) {
            this.handled = handled;
        }
    }

    /** Told when a request taken by a module has failed. */
    public interface Callback {
        void onFailed(long seq, int errorCode, String errorMessage);
    }
}
