// Stand-in for a data struct of the Tencent TVS account service (SDK not served): the fields the
// code reads and writes, encoded under tags 0.. in the order below.
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GeoLocation extends JceStruct {

    public String sAddr = "";
    public String sLatitude = "";
    public String sLongitude = "";
    public String sName = "";
    public String sCabAddr = "";
    public String sCabLatitude = "";
    public String sCabLongitude = "";
    public String sCabName = "";

    public void writeTo(JceOutputStream _os) {
        if (sAddr != null) {
            _os.write(sAddr, 0);
        }
        if (sLatitude != null) {
            _os.write(sLatitude, 1);
        }
        if (sLongitude != null) {
            _os.write(sLongitude, 2);
        }
        if (sName != null) {
            _os.write(sName, 3);
        }
        if (sCabAddr != null) {
            _os.write(sCabAddr, 4);
        }
        if (sCabLatitude != null) {
            _os.write(sCabLatitude, 5);
        }
        if (sCabLongitude != null) {
            _os.write(sCabLongitude, 6);
        }
        if (sCabName != null) {
            _os.write(sCabName, 7);
        }
    }

    public void readFrom(JceInputStream _is) {
        sAddr = _is.readString(0, false);
        sLatitude = _is.readString(1, false);
        sLongitude = _is.readString(2, false);
        sName = _is.readString(3, false);
        sCabAddr = _is.readString(4, false);
        sCabLatitude = _is.readString(5, false);
        sCabLongitude = _is.readString(6, false);
        sCabName = _is.readString(7, false);
    }
}
