/*
 * Bundles an id struct, an integer-keyed map of token structs, a signature and push-id details
 * into a JCE request. writeTo emits tags 0 to 5 in order, and readFrom reads the same tags but
 * requires only the id and the token map. The static cache_ fields are sample values handed to the
 * reader so it can tell which struct type and which map key and value types to decode.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class QBIdRequest extends JceStruct {
    /**
     * Shared by every instance and created once at class load, this serves only as the type sample
     * for tag 0.
     */
    static IDCenterIdStruct cache_stId = new IDCenterIdStruct();

    static Map<Integer, IDCenterTokenStruct> cache_mapTokens;

    static int cache_ePushIdType = 0;

    public QBIdRequest() {
        stId = null;
        mapTokens = null;
        sSignature = "";
        ePushIdType = 0;
        strPushId = "";
        strPushIdExtra = "";
    }

    public QBIdRequest(IDCenterIdStruct stId, Map<Integer, IDCenterTokenStruct> mapTokens, String sSignature, 
            int ePushIdType, String strPushId, String strPushIdExtra) {
        this.stId = null;
        this.mapTokens = null;
        this.sSignature = "";
        this.ePushIdType = 0;
        this.strPushId = "";
        this.strPushIdExtra = "";
        this.stId = stId;
        this.mapTokens = mapTokens;
        this.sSignature = sSignature;
        this.ePushIdType = ePushIdType;
        this.strPushId = strPushId;
        this.strPushIdExtra = strPushIdExtra;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(stId, 0);
        stream.write(mapTokens, 1);
        // Null strings are skipped rather than written, so their optional tags are simply absent
        // from the output.
        if (sSignature != null) {
            stream.write(sSignature, 2);
        }
        stream.write(ePushIdType, 3);
        if (strPushId != null) {
            stream.write(strPushId, 4);
        }
        if (strPushIdExtra != null) {
            stream.write(strPushIdExtra, 5);
        }
    }

    public void readFrom(JceInputStream stream) {
        stId = (IDCenterIdStruct)stream.read(cache_stId, 0, true);
        mapTokens = (Map)stream.read(cache_mapTokens, 1, true);
        sSignature = stream.readString(2, false);
        // The field's current value is passed as the fallback for when optional tag 3 is absent.
        ePushIdType = stream.read(ePushIdType, 3, false);
        strPushId = stream.readString(4, false);
        strPushIdExtra = stream.readString(5, false);
    }

    public IDCenterIdStruct stId;
    public Map<Integer, IDCenterTokenStruct> mapTokens;
    public String sSignature;
    public int ePushIdType;
    public String strPushId;
    public String strPushIdExtra;

    static  {
        // One sample entry, key 0 mapped to an empty token struct, gives the reader the key and
        // value types for the map at tag 1.
        cache_mapTokens = new HashMap<>();
        Integer integer = Integer.valueOf(0);
        IDCenterTokenStruct struct = new IDCenterTokenStruct();
        cache_mapTokens.put(integer, struct);
    }
}
