// Stand-in for a struct of the Tencent TRom security service (not served): no field is read or
// written by the code, so it encodes as an empty struct.
package TRom;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UserEncryptKeyReq extends JceStruct {
    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
