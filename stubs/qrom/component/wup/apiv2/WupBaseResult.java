// Stand-in for the Tencent QRom WUP component (not served): the outcome of an asynchronous call.
package qrom.component.wup.apiv2;

public class WupBaseResult {
    private final int errorCode;
    private final String errorMessage;
    private long requestId;

    public WupBaseResult() {
        this(0, null);
    }

    public WupBaseResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }
}
