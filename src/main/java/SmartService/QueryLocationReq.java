/*
 * Request struct pairing an id string at tag 0 with an account type at tag 1. Both are always
 * written and both are required when read back.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QueryLocationReq extends JceStruct {

    public QueryLocationReq() {
        sQBId = "";
        eAcctType = 0;
    }

    /**
     * A null sQBId argument is stored as is, replacing the empty-string default.
     */
    public QueryLocationReq(String sQBId, int eAcctType) {
        this.sQBId = "";
        this.eAcctType = 0;
        this.sQBId = sQBId;
        this.eAcctType = eAcctType;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(sQBId, 0);
        stream.write(eAcctType, 1);
    }

    public void readFrom(JceInputStream stream) {
        sQBId = stream.readString(0, true);
        eAcctType = stream.read(eAcctType, 1, true);
    }

    public String sQBId;
    public int eAcctType;
    static int cache_eAcctType = 0;
}
