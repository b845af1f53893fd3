// Stand-in for the Tencent QRom WUP component (not served): kinds of network connection.
package qrom.component.wup.base.net;

public enum NetType {
    NET_NONE,
    NET_WIFI,
    NET_MOBILE
}
