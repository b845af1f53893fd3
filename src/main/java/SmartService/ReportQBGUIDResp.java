/*
 * Reply struct with a return code at tag 0 and an error message at tag 1. Both are written
 * unconditionally and both must be present when decoding.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportQBGUIDResp extends JceStruct {

    public ReportQBGUIDResp() {
        // The defaults, 0 and the empty string, are what writeTo sends for an object built with
        // the no-arg constructor.
        retCode = 0;
        errMsg = "";
    }

    public ReportQBGUIDResp(int retCode, String errMsg) {
        this.retCode = 0;
        this.errMsg = "";
        this.retCode = retCode;
        this.errMsg = errMsg;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(retCode, 0);
        stream.write(errMsg, 1);
    }

    public void readFrom(JceInputStream stream) {
        retCode = stream.read(retCode, 0, true);
        errMsg = stream.readString(1, true);
    }

    public int retCode;
    public String errMsg;
}
