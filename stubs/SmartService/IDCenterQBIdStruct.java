// Stand-in for a data struct of the Tencent TVS account service (SDK not served): the fields the
// code reads and writes, encoded under tags 0.. in the order below.
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IDCenterQBIdStruct extends JceStruct {

    public String sQBId = "";
    public String sIdInfo = "";

    public void writeTo(JceOutputStream _os) {
        if (sQBId != null) {
            _os.write(sQBId, 0);
        }
        if (sIdInfo != null) {
            _os.write(sIdInfo, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        sQBId = _is.readString(0, false);
        sIdInfo = _is.readString(1, false);
    }
}
