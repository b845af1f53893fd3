// Stand-in for the Tencent QRom WUP component (not served): extra data sent along with a request.
package qrom.component.wup;

public class QRomWupReqExtraData {
}
