/*
 * Single-field request struct: an open id string written at tag 0 and required when read, with the
 * empty string as its default.
 */
package SmartService;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class WXCombineCheckRequest extends JceStruct {

    public WXCombineCheckRequest() {
        sOpenid = "";
    }

    public WXCombineCheckRequest(String sOpenid) {
        this.sOpenid = "";
        this.sOpenid = sOpenid;
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(sOpenid, 0);
    }

    public void readFrom(JceInputStream stream) {
        sOpenid = stream.readString(0, true);
    }

    public String sOpenid;
}
