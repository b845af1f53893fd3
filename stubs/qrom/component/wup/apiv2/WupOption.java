// Stand-in for the Tencent QRom WUP component (not served): options of a blocking WUP call.
package qrom.component.wup.apiv2;

public class WupOption {
    private boolean useUniPacketV3;

    public boolean isUseUniPacketV3() {
        return useUniPacketV3;
    }

    public void setUseUniPacketV3(boolean useUniPacketV3) {
        this.useUniPacketV3 = useUniPacketV3;
    }
}
