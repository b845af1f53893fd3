// Stand-in for the Tencent QRom WUP component (not served): the device GUID that the WUP server assigns.
// No server is reachable, so no GUID has been assigned: getGuid() gives an empty array.
package qrom.component.wup.guid;

public final class GuidManager {
    private static final GuidManager INSTANCE = new GuidManager();
    private volatile byte[] guid = new byte[0];

    private GuidManager() {
    }

    public static GuidManager getInstance() {
        return INSTANCE;
    }

    public byte[] getGuid() {
        return guid.clone();
    }
}
