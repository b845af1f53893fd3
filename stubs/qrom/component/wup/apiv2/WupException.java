// Stand-in for the Tencent QRom WUP component (not served): a failed WUP call.
package qrom.component.wup.apiv2;

public class WupException extends Exception {
    private final int errorCode;

    public WupException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
