/*
 * Request struct sending an account info struct at tag 0 and a GUID string at tag 1, both required
 * on read.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportQBGUIDReq extends JceStruct {

    public ReportQBGUIDReq() {
        acctInfo = null;
        qbGUID = "";
    }

    public ReportQBGUIDReq(AIAcctInfo acctInfo, String qbGUID) {
        this.acctInfo = null;
        this.qbGUID = "";
        this.acctInfo = acctInfo;
        this.qbGUID = qbGUID;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(acctInfo, 0);
        stream.write(qbGUID, 1);
    }

    public void readFrom(JceInputStream stream) {
        // cache_acctInfo, declared at the bottom and built at class load, is the type sample for
        // the nested struct.
        acctInfo = (AIAcctInfo)stream.read(cache_acctInfo, 0, true);
        qbGUID = stream.readString(1, true);
    }

    public AIAcctInfo acctInfo;
    public String qbGUID;
    static AIAcctInfo cache_acctInfo = new AIAcctInfo();

}
