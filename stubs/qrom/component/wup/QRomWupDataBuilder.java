// Stand-in for the Tencent QRom WUP component (not served): builds request packets.
package qrom.component.wup;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceStruct;

public final class QRomWupDataBuilder {

    private QRomWupDataBuilder() {
    }

    /** A packet for servantName.funcName carrying the request struct under reqName. */
    public static UniPacket createReqUnipackage(String servantName, String funcName, String reqName, JceStruct req) {
        UniPacket packet = new UniPacket();
        packet.setEncodeName("UTF-8");
        packet.setServantName(servantName);
        packet.setFuncName(funcName);
        packet.put(reqName, req);
        return packet;
    }
}
