// Stand-in for a request struct of the Tencent TVS account service (SDK not served): the fields the
// code reads and writes, encoded under tags 0.. in the order below.
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class CaptchaReq extends JceStruct {
    static IDCenterIdStruct cache_stId = new IDCenterIdStruct();
    static Map<Integer, IDCenterTokenStruct> cache_mapTokens = new HashMap<Integer, IDCenterTokenStruct>();

    static {
        cache_mapTokens.put(0, new IDCenterTokenStruct());
    }

    public IDCenterIdStruct stId;
    public Map<Integer, IDCenterTokenStruct> mapTokens;
    public String sPhoneNumber = "";

    public void writeTo(JceOutputStream _os) {
        if (stId != null) {
            _os.write(stId, 0);
        }
        if (mapTokens != null) {
            _os.write(mapTokens, 1);
        }
        if (sPhoneNumber != null) {
            _os.write(sPhoneNumber, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        stId = (IDCenterIdStruct) _is.read(cache_stId, 0, false);
        mapTokens = (Map<Integer, IDCenterTokenStruct>) _is.read(cache_mapTokens, 1, false);
        sPhoneNumber = _is.readString(2, false);
    }
}
