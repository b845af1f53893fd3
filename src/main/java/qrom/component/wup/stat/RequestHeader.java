/*
 * Completes the statistics header for a request, marking it RS=0 and appending client type and
 * version, server URL, server and client IPs and the request delay.
 */
package qrom.component.wup.stat;

import qrom.component.wup.base.utils.StringUtil;
import qrom.component.wup.request.WupRequest;

public final class RequestHeader extends HeaderBase {
    public String clientIp;
    public int clientType;
    public String clientVersion;
    public long reqDelay;
    public String serverIp;
    public String serverUrl;

    public RequestHeader(byte[] body, WupRequest.RequestType reqType) {
        super(body, reqType);
    }

    @Override
    protected final String appendFields(String prefix) {
        String withStatus = prefix + "RS=0;";
        // A null clientVersion is written as the text null, e.g. EA=3.null;.
        String result = withStatus + "EA=" + this.clientType + "." + this.clientVersion + ";";
        // SURL is left out entirely when empty, whereas an empty SIP or CIP still appears with the
        // value na.
        if (!StringUtil.isEmpty(this.serverUrl)) {
            result = result + "SURL=" + this.serverUrl + ";";
        }
        if (StringUtil.isEmpty(this.serverIp)) {
            result = result + "SIP=na;";
        } else {
            result = result + "SIP=" + this.serverIp + ";";
        }
        if (StringUtil.isEmpty(this.clientIp)) {
            result = result + "CIP=na;";
        } else {
            result = result + "CIP=" + this.clientIp + ";";
        }
        return result + "RDL=" + String.valueOf(this.reqDelay) + ";";
    }
}
