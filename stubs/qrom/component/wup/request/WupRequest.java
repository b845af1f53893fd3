// Stand-in for the Tencent QRom WUP component (not served): a request in the pipeline.
package qrom.component.wup.request;

import qrom.component.wup.base.RunEnvType;

public class WupRequest {
    public enum RequestType {
        NORMAL_REQUEST,
        ASYM_ENCRPT_REQUEST
    }

    public RequestType requestType = RequestType.NORMAL_REQUEST;
    public RunEnvType runEnvType = RunEnvType.IDC;
    public String servantName;
    public String funcName;
}
