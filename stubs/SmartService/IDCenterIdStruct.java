// Stand-in for a data struct of the Tencent TVS account service (SDK not served): the fields the
// code reads and writes, encoded under tags 0.. in the order below.
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IDCenterIdStruct extends JceStruct {

    public String sId = "";
    public int eType;

    public void writeTo(JceOutputStream _os) {
        if (sId != null) {
            _os.write(sId, 0);
        }
        _os.write(eType, 1);
    }

    public void readFrom(JceInputStream _is) {
        sId = _is.readString(0, false);
        eType = _is.read(eType, 1, false);
    }
}
