// Stand-in for a reply struct of the Tencent TVS account service (SDK not served): the fields the
// code reads and writes, encoded under tags 0.. in the order below.
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QueryMemberStatusRsp extends JceStruct {

    public int iCode;
    public int iVIP;
    public String sStartTime = "";
    public String sExpireTime = "";

    public void writeTo(JceOutputStream _os) {
        _os.write(iCode, 0);
        _os.write(iVIP, 1);
        if (sStartTime != null) {
            _os.write(sStartTime, 2);
        }
        if (sExpireTime != null) {
            _os.write(sExpireTime, 3);
        }
    }

    public void readFrom(JceInputStream _is) {
        iCode = _is.read(iCode, 0, false);
        iVIP = _is.read(iVIP, 1, false);
        sStartTime = _is.readString(2, false);
        sExpireTime = _is.readString(3, false);
    }
}
