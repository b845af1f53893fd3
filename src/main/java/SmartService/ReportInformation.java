/*
 * Pairs an id struct at tag 0 with an integer-keyed map of token structs at tag 1; both are always
 * written and both are required when read. It uses the same first two tags and the same cache
 * setup as QBIdRequest, without the signature and push fields.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class ReportInformation extends JceStruct {
    static IDCenterIdStruct cache_stId = new IDCenterIdStruct();

    static Map<Integer, IDCenterTokenStruct> cache_mapTokens;

    public ReportInformation() {
        stId = null;
        mapTokens = null;
    }

    public ReportInformation(IDCenterIdStruct stId, Map<Integer, IDCenterTokenStruct> mapTokens) {
        this.stId = null;
        this.mapTokens = null;
        this.stId = stId;
        this.mapTokens = mapTokens;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(stId, 0);
        stream.write(mapTokens, 1);
    }

    public void readFrom(JceInputStream stream) {
        stId = (IDCenterIdStruct)stream.read(cache_stId, 0, true);
        mapTokens = (Map)stream.read(cache_mapTokens, 1, true);
    }

    public IDCenterIdStruct stId;
    public Map<Integer, IDCenterTokenStruct> mapTokens;

    static  {
        // The map prototype holds one entry, key 0 mapped to a new token struct, so the reader can
        // learn the key and value types for tag 1.
        cache_mapTokens = new HashMap<>();
        Integer integer = Integer.valueOf(0);
        IDCenterTokenStruct struct = new IDCenterTokenStruct();
        cache_mapTokens.put(integer, struct);
    }
}
