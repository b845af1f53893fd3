// Stand-in for a reply struct of the Tencent TVS account service (SDK not served): the fields the
// code reads and writes, encoded under tags 0.. in the order below.
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXAuthResponse extends JceStruct {
    static IDCenterResponseHeader cache_stRspHeader = new IDCenterResponseHeader();

    public IDCenterResponseHeader stRspHeader;
    public String sAccessToken = "";
    public String sOpenID = "";
    public String sRefreshToken = "";
    public long iExpire;

    public void writeTo(JceOutputStream _os) {
        if (stRspHeader != null) {
            _os.write(stRspHeader, 0);
        }
        if (sAccessToken != null) {
            _os.write(sAccessToken, 1);
        }
        if (sOpenID != null) {
            _os.write(sOpenID, 2);
        }
        if (sRefreshToken != null) {
            _os.write(sRefreshToken, 3);
        }
        _os.write(iExpire, 4);
    }

    public void readFrom(JceInputStream _is) {
        stRspHeader = (IDCenterResponseHeader) _is.read(cache_stRspHeader, 0, false);
        sAccessToken = _is.readString(1, false);
        sOpenID = _is.readString(2, false);
        sRefreshToken = _is.readString(3, false);
        iExpire = _is.read(iExpire, 4, false);
    }
}
