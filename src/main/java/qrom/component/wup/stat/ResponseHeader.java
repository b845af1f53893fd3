/*
 * Completes the statistics header for a response, marking it RS=1 and appending cost, send delay,
 * retry count, receive delay and sent data length.
 */
package qrom.component.wup.stat;

import qrom.component.wup.request.WupRequest;

public final class ResponseHeader extends HeaderBase {
    public long cost;
    public long recvDelay;
    public long retries;
    public long sendDataLength;
    public long sendDelay;

    public ResponseHeader(byte[] body, WupRequest.RequestType reqType) {
        super(body, reqType);
    }

    @Override
    protected final String appendFields(String prefix) {
        String withStatus = prefix + "RS=1;";
        // Every field is written even when zero, e.g. CO=0;SD=0;RE=0;RDL=0;SDL=0;.
        String withSend = (withStatus + "CO=" + String.valueOf(this.cost) + ";") + "SD=" + String.valueOf(this.sendDelay) + ";";
        String withRecv = (withSend + "RE=" + String.valueOf(this.retries) + ";") + "RDL=" + String.valueOf(this.recvDelay) + ";";
        return withRecv + "SDL=" + String.valueOf(this.sendDataLength) + ";";
    }
}
