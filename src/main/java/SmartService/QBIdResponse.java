/*
 * Response struct holding a response header, an id struct, an id state and a phone number,
 * serialized under JCE tags 0 to 3. Reading requires the header and the id struct at tags 0 and 1,
 * while the state and phone number are optional.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class QBIdResponse extends JceStruct {

    public QBIdResponse() {
        stRspHeader = null;
        stQBId = null;
        iIdState = 0;
        sPhoneNumber = "";
    }

    public QBIdResponse(IDCenterResponseHeader stRspHeader, IDCenterQBIdStruct stQBId, int iIdState, String sPhoneNumber) {
        this.stRspHeader = null;
        this.stQBId = null;
        this.iIdState = 0;
        this.sPhoneNumber = "";
        this.stRspHeader = stRspHeader;
        this.stQBId = stQBId;
        this.iIdState = iIdState;
        this.sPhoneNumber = sPhoneNumber;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(stRspHeader, 0);
        stream.write(stQBId, 1);
        stream.write(iIdState, 2);
        // A null phone number is not written, so optional tag 3 is left out.
        if (sPhoneNumber != null) {
            stream.write(sPhoneNumber, 3);
        }
    }

    public void readFrom(JceInputStream stream) {
        // The static prototypes declared at the bottom act as type samples for the two nested
        // structs; static initialization finishes before any instance can call readFrom.
        stRspHeader = (IDCenterResponseHeader)stream.read(cache_stRspHeader, 0, true);
        stQBId = (IDCenterQBIdStruct)stream.read(cache_stQBId, 1, true);
        iIdState = stream.read(iIdState, 2, false);
        sPhoneNumber = stream.readString(3, false);
    }

    public IDCenterResponseHeader stRspHeader;
    public IDCenterQBIdStruct stQBId;
    public int iIdState;
    public String sPhoneNumber;
    static IDCenterResponseHeader cache_stRspHeader = new IDCenterResponseHeader();
    static IDCenterQBIdStruct cache_stQBId = new IDCenterQBIdStruct();

}
