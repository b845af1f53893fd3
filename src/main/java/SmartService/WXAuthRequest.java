/*
 * Request struct with a required code string at tag 0 and an optional app id at tag 1.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXAuthRequest extends JceStruct {

    public WXAuthRequest() {
        sCode = "";
        sAppID = "";
    }

    public WXAuthRequest(String sCode, String sAppID) {
        this.sCode = "";
        this.sAppID = "";
        this.sCode = sCode;
        this.sAppID = sAppID;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(sCode, 0);
        // Only the app id is null-checked; when it is null, tag 1 is left out, which readFrom
        // tolerates.
        if (sAppID != null) {
            stream.write(sAppID, 1);
        }
    }

    public void readFrom(JceInputStream stream) {
        sCode = stream.readString(0, true);
        sAppID = stream.readString(1, false);
    }

    public String sCode;
    public String sAppID;
}
