/*
 * Request struct with a refresh token string at required tag 0 and an app id at optional tag 1,
 * the same layout as WXAuthRequest.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXRefreshRequest extends JceStruct {

    public WXRefreshRequest() {
        sRefreshToken = "";
        sAppID = "";
    }

    public WXRefreshRequest(String sRefreshToken, String sAppID) {
        this.sRefreshToken = "";
        this.sAppID = "";
        this.sRefreshToken = sRefreshToken;
        this.sAppID = sAppID;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(sRefreshToken, 0);
        // A null app id is not written, so tag 1 is absent from the output and readFrom accepts
        // that.
        if (sAppID != null) {
            stream.write(sAppID, 1);
        }
    }

    public void readFrom(JceInputStream stream) {
        sRefreshToken = stream.readString(0, true);
        sAppID = stream.readString(1, false);
    }

    public String sRefreshToken;
    public String sAppID;
}
