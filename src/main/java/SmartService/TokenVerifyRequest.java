/*
 * Request struct with an id, a token, a token type and an app id. The id, token and type are
 * required on read, and the app id is optional.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TokenVerifyRequest extends JceStruct {

    public TokenVerifyRequest() {
        sId = "";
        sToken = "";
        iTokenType = 0;
        sAppID = "";
    }

    public TokenVerifyRequest(String sId, String sToken, int iTokenType, String sAppID) {
        this.sId = "";
        this.sToken = "";
        this.iTokenType = 0;
        this.sAppID = "";
        this.sId = sId;
        this.sToken = sToken;
        this.iTokenType = iTokenType;
        this.sAppID = sAppID;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(sId, 0);
        stream.write(sToken, 1);
        // No field uses tag 2: the token type sits at tag 3 and the app id at tag 4, and readFrom
        // expects the same numbers.
        stream.write(iTokenType, 3);
        // A null app id is omitted, so optional tag 4 is absent from the output.
        if (sAppID != null) {
            stream.write(sAppID, 4);
        }
    }

    public void readFrom(JceInputStream stream) {
        sId = stream.readString(0, true);
        sToken = stream.readString(1, true);
        iTokenType = stream.read(iTokenType, 3, true);
        sAppID = stream.readString(4, false);
    }

    public String sId;
    public String sToken;
    public int iTokenType;
    public String sAppID;
}
