// Stand-in for a request struct of the Tencent TVS account service (SDK not served): the fields the
// code reads and writes, encoded under tags 0.. in the order below.
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BindLocationReq extends JceStruct {
    static GeoLocation cache_stHomeLocation = new GeoLocation();
    static GeoLocation cache_stCompanyLocation = new GeoLocation();

    public int eAcctType;
    public String sQBId = "";
    public GeoLocation stHomeLocation;
    public GeoLocation stCompanyLocation;

    public void writeTo(JceOutputStream _os) {
        _os.write(eAcctType, 0);
        if (sQBId != null) {
            _os.write(sQBId, 1);
        }
        if (stHomeLocation != null) {
            _os.write(stHomeLocation, 2);
        }
        if (stCompanyLocation != null) {
            _os.write(stCompanyLocation, 3);
        }
    }

    public void readFrom(JceInputStream _is) {
        eAcctType = _is.read(eAcctType, 0, false);
        sQBId = _is.readString(1, false);
        stHomeLocation = (GeoLocation) _is.read(cache_stHomeLocation, 2, false);
        stCompanyLocation = (GeoLocation) _is.read(cache_stCompanyLocation, 3, false);
    }
}
