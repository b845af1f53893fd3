// Stand-in for a data struct of the Tencent TVS account service (SDK not served): the fields the
// code reads and writes, encoded under tags 0.. in the order below.
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IDCenterTokenStruct extends JceStruct {

    public String sToken = "";
    public String sAppID = "";
    public String sOpenID = "";

    public void writeTo(JceOutputStream _os) {
        if (sToken != null) {
            _os.write(sToken, 0);
        }
        if (sAppID != null) {
            _os.write(sAppID, 1);
        }
        if (sOpenID != null) {
            _os.write(sOpenID, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        sToken = _is.readString(0, false);
        sAppID = _is.readString(1, false);
        sOpenID = _is.readString(2, false);
    }
}
