// Stand-in for a reply struct of the Tencent TVS account service (SDK not served): the fields the
// code reads and writes, encoded under tags 0.. in the order below.
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetBoundAcctByPushInfoResp extends JceStruct {
    static AIAcctInfo cache_acctInfo = new AIAcctInfo();

    public int retCode;
    public String errMsg = "";
    public AIAcctInfo acctInfo;

    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (errMsg != null) {
            _os.write(errMsg, 1);
        }
        if (acctInfo != null) {
            _os.write(acctInfo, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        errMsg = _is.readString(1, false);
        acctInfo = (AIAcctInfo) _is.read(cache_acctInfo, 2, false);
    }
}
