/*
 * Request struct with member and account type ints plus account app id, open id, token, id, app
 * key and device id strings, under tags 0 to 7 in that order. Its layout matches
 * QueryDeviceStatusReq tag for tag. writeTo writes all eight fields with no null checks, and
 * readFrom requires every one of them, so both sides must supply each field.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QueryMemberStatusReq extends JceStruct {

    public QueryMemberStatusReq() {
        eMemberType = 0;
        eAcctType = 0;
        sAcctAppId = "";
        sAcctOpenId = "";
        sAcctToken = "";
        sQBId = "";
        sAppKey = "";
        sDevId = "";
    }

    /**
     * Each argument replaces the default assigned just above it, so passing null leaves that field
     * null rather than empty.
     */
    public QueryMemberStatusReq(int eMemberType, int eAcctType, String sAcctAppId, String sAcctOpenId, String sAcctToken, String sQBId, String sAppKey, String sDevId) {
        this.eMemberType = 0;
        this.eAcctType = 0;
        this.sAcctAppId = "";
        this.sAcctOpenId = "";
        this.sAcctToken = "";
        this.sQBId = "";
        this.sAppKey = "";
        this.sDevId = "";
        this.eMemberType = eMemberType;
        this.eAcctType = eAcctType;
        this.sAcctAppId = sAcctAppId;
        this.sAcctOpenId = sAcctOpenId;
        this.sAcctToken = sAcctToken;
        this.sQBId = sQBId;
        this.sAppKey = sAppKey;
        this.sDevId = sDevId;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(eMemberType, 0);
        stream.write(eAcctType, 1);
        stream.write(sAcctAppId, 2);
        stream.write(sAcctOpenId, 3);
        stream.write(sAcctToken, 4);
        stream.write(sQBId, 5);
        stream.write(sAppKey, 6);
        stream.write(sDevId, 7);
    }

    public void readFrom(JceInputStream stream) {
        eMemberType = stream.read(eMemberType, 0, true);
        eAcctType = stream.read(eAcctType, 1, true);
        // Strings come back through readString with the required flag, in the tag order writeTo
        // used; a tag number changed here but not in writeTo breaks the round trip.
        sAcctAppId = stream.readString(2, true);
        sAcctOpenId = stream.readString(3, true);
        sAcctToken = stream.readString(4, true);
        sQBId = stream.readString(5, true);
        sAppKey = stream.readString(6, true);
        sDevId = stream.readString(7, true);
    }

    public int eMemberType;
    public int eAcctType;
    public String sAcctAppId;
    public String sAcctOpenId;
    public String sAcctToken;
    public String sQBId;
    public String sAppKey;
    public String sDevId;
    static int cache_eMemberType = 0;
    static int cache_eAcctType = 0;

}
