/*
 * Response struct with a result code, an error message, a status, an amount and an amount unit
 * under tags 0 to 4. Tags 0 to 2 are required when reading, and the amount and unit are optional,
 * so a reply that carries only the code, message and status still decodes.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QueryDeviceStatusRsp extends JceStruct {

    public QueryDeviceStatusRsp() {
        iCode = 0;
        sErrMsg = "";
        iStatus = 0;
        iAmt = 0;
        eAmtUnit = 0;
    }

    public QueryDeviceStatusRsp(int iCode, String sErrMsg, int iStatus, int iAmt, int eAmtUnit) {
        this.iCode = 0;
        this.sErrMsg = "";
        this.iStatus = 0;
        this.iAmt = 0;
        this.eAmtUnit = 0;
        this.iCode = iCode;
        this.sErrMsg = sErrMsg;
        this.iStatus = iStatus;
        this.iAmt = iAmt;
        this.eAmtUnit = eAmtUnit;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(iCode, 0);
        stream.write(sErrMsg, 1);
        stream.write(iStatus, 2);
        stream.write(iAmt, 3);
        stream.write(eAmtUnit, 4);
    }

    public void readFrom(JceInputStream stream) {
        iCode = stream.read(iCode, 0, true);
        sErrMsg = stream.readString(1, true);
        iStatus = stream.read(iStatus, 2, true);
        // The current values of iAmt and eAmtUnit are passed as fallbacks for missing tags 3 and
        // 4; on a freshly built object both are 0.
        iAmt = stream.read(iAmt, 3, false);
        eAmtUnit = stream.read(eAmtUnit, 4, false);
    }

    public int iCode;
    public String sErrMsg;
    public int iStatus;
    public int iAmt;
    public int eAmtUnit;
    static int cache_eAmtUnit = 0;

}
