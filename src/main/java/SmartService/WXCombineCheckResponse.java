/*
 * Response struct holding a nested response header at tag 0, a state int at tag 1 and a string at
 * tag 2. All three are written unconditionally and required on read.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXCombineCheckResponse extends JceStruct {
    /**
     * This is the type sample for the header at tag 0, created once at class load and shared by
     * every instance.
     */
    static IDCenterResponseHeader cache_stRspHeader = new IDCenterResponseHeader();

    public WXCombineCheckResponse() {
        // The header defaults to null, while the other two fields default to 0 and the empty
        // string.
        stRspHeader = null;
        iState = 0;
        sQQ = "";
    }

    public WXCombineCheckResponse(IDCenterResponseHeader stRspHeader, int iState, String sQQ) {
        this.stRspHeader = null;
        this.iState = 0;
        this.sQQ = "";
        this.stRspHeader = stRspHeader;
        this.iState = iState;
        this.sQQ = sQQ;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(stRspHeader, 0);
        stream.write(iState, 1);
        stream.write(sQQ, 2);
    }

    public void readFrom(JceInputStream stream) {
        stRspHeader = (IDCenterResponseHeader)stream.read(cache_stRspHeader, 0, true);
        iState = stream.read(iState, 1, true);
        sQQ = stream.readString(2, true);
    }

    public IDCenterResponseHeader stRspHeader;
    public int iState;
    public String sQQ;
}
