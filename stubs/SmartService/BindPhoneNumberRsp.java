// Stand-in for a reply struct of the Tencent TVS account service (SDK not served): the fields the
// code reads and writes, encoded under tags 0.. in the order below.
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BindPhoneNumberRsp extends JceStruct {
    static IDCenterResponseHeader cache_stRspHeader = new IDCenterResponseHeader();

    public IDCenterResponseHeader stRspHeader;
    public int iBindOK;

    public void writeTo(JceOutputStream _os) {
        if (stRspHeader != null) {
            _os.write(stRspHeader, 0);
        }
        _os.write(iBindOK, 1);
    }

    public void readFrom(JceInputStream _is) {
        stRspHeader = (IDCenterResponseHeader) _is.read(cache_stRspHeader, 0, false);
        iBindOK = _is.read(iBindOK, 1, false);
    }
}
