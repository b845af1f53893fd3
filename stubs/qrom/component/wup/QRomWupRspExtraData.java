// Stand-in for the Tencent QRom WUP component (not served): extra data that came with a reply.
package qrom.component.wup;

public class QRomWupRspExtraData {
}
