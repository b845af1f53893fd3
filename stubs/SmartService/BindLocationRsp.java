// Stand-in for a reply struct of the Tencent TVS account service (SDK not served): the fields the
// code reads and writes, encoded under tags 0.. in the order below.
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BindLocationRsp extends JceStruct {

    public int iCode;
    public String sErrMsg = "";
    public int iBindOK;

    public void writeTo(JceOutputStream _os) {
        _os.write(iCode, 0);
        if (sErrMsg != null) {
            _os.write(sErrMsg, 1);
        }
        _os.write(iBindOK, 2);
    }

    public void readFrom(JceInputStream _is) {
        iCode = _is.read(iCode, 0, false);
        sErrMsg = _is.readString(1, false);
        iBindOK = _is.read(iBindOK, 2, false);
    }
}
