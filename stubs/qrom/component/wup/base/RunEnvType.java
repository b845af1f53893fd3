// Stand-in for the Tencent QRom WUP component (not served): the server environments a request can go to.
package qrom.component.wup.base;

public enum RunEnvType {
    IDC,
    Gamma
}
