// Stand-in for the Tencent QRom WUP component (not served): the state of one network connection.
package qrom.component.wup.base.net;

public class ConnectInfo {
    private final boolean connected;
    private final NetType netType;
    private final String extraInfo;

    public ConnectInfo(boolean connected, NetType netType, String extraInfo) {
        this.connected = connected;
        this.netType = netType;
        this.extraInfo = extraInfo;
    }

    public boolean isConnected() {
        return connected;
    }

    public NetType getNetType() {
        return netType;
    }

    /** The access point name of a mobile connection, if any. */
    public String getExtraInfo() {
        return extraInfo;
    }
}
