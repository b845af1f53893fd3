/*
 * Holds a result code, an error message and a second return code as a JCE struct under tags 0 to
 * 2. writeTo and readFrom use the same tags, and only tag 0 is required when reading.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IDCenterResponseHeader extends JceStruct {

    public IDCenterResponseHeader() {
        iCode = 0;
        sErrMessage = "";
        retCode = 0;
    }

    public IDCenterResponseHeader(int iCode, String sErrMessage, int retCode) {
        this.iCode = 0;
        this.sErrMessage = "";
        this.retCode = 0;
        this.iCode = iCode;
        this.sErrMessage = sErrMessage;
        this.retCode = retCode;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(iCode, 0);
        // A null message is left out of the output instead of being written; readFrom accepts that
        // because tag 1 is optional.
        if (sErrMessage != null) {
            stream.write(sErrMessage, 1);
        }
        stream.write(retCode, 2);
    }

    public void readFrom(JceInputStream stream) {
        iCode = stream.read(iCode, 0, true);
        sErrMessage = stream.readString(1, false);
        retCode = stream.read(retCode, 2, false);
    }

    public int iCode;
    public String sErrMessage;
    public int retCode;
}
