/*
 * Parses a signature response. After stripHeader it reads a 4-byte serial number at offset 2 and a
 * status byte at 6, then either an error message or a length-prefixed session key followed by a
 * TLV list. The key goes to the class-wide SessionState.sessionKeyA, and TLV types 23 and 28 fill
 * secret, unixTime and retryInterval in the shared sessionState. It returns the status code, or
 * -1009 when lengths don't fit.
 */
package oicq.wlogin_sdk.response;

import oicq.wlogin_sdk.tools.ByteUtil;

public class SigResponseParser extends BaseResponseParser {
    public SigResponseParser() {
        super();
        this.commandId = 49;
    }

    public int parseSigResponse(byte[] data) {
        int status;
        byte[] payload;
        byte[] payload2 = stripHeader(data, 0);
        if (payload2 == null || payload2.length < 11) {
            status = -1009;
        } else {
            long serialNumber = ByteUtil.readInt(payload2, 2);
            // Not masked, so a byte above 127 gives a negative status.
            int statusCode = ByteUtil.readByte(payload2, 6);
            sessionState.serialNumber = serialNumber;
            sessionState.result = statusCode;
            if (statusCode != 0) {
                int error_msg_len = ByteUtil.readShort(payload2, 7);
                // Error layout is a 2-byte length at 7 and the message from 9.
                if (error_msg_len < 0 || error_msg_len > payload2.length - 9) {
                    return -1009;
                }
                sessionState.errorMessage = new byte[error_msg_len];
                payload = payload2;
                System.arraycopy(payload, 9, sessionState.errorMessage, 0, sessionState.errorMessage.length);
                int offset = error_msg_len + 9;
            } else {
                payload = payload2;
                int error_msg_len2 = ByteUtil.readShort(payload, 7);
                // Subtracting 11 keeps room for the 2-byte TLV count after the key: a 16-byte key
                // needs 27 payload bytes, with the count at 25.
                if (error_msg_len2 < 0 || error_msg_len2 > payload.length - 11) {
                    return -1009;
                }
                SessionState.sessionKeyA = new byte[error_msg_len2];
                System.arraycopy(payload, 9, SessionState.sessionKeyA, 0, SessionState.sessionKeyA.length);
                int offset2 = error_msg_len2 + 9;
                int tlvCount = ByteUtil.readShort(payload, offset2);
                int offset3 = offset2 + 2;
                // Types 23 and 28 are read; any other type's content is skipped by its length.
                for (int i = 0; i < tlvCount; i++) {
                    if (payload.length - offset3 < 4) {
                        return -1009;
                    }
                    int tlvType = ByteUtil.readShort(payload, offset3);
                    int offset4 = offset3 + 2;
                    int tlvLen = ByteUtil.readShort(payload, offset4);
                    offset3 = offset4 + 2;
                    if (tlvType != 23) {
                        if (tlvType == 28) {
                            // Type 28 holds a 4-byte time and then a 2-byte interval, and six
                            // bytes are read here.
                            if (payload.length - offset3 < 6) {
                                return -1009;
                            }
                            sessionState.unixTime = ByteUtil.readInt(payload, offset3);
                            int offset5 = offset3 + 4;
                            sessionState.retryInterval = ByteUtil.readShort(payload, offset5);
                            offset3 = offset5 + 2;
                        } else {
                            // Other types move forward by their declared length and are not
                            // copied.
                            offset3 += tlvLen;
                        }
                    } else {
                        if (tlvLen < 0 || tlvLen > payload.length - offset3) {
                            return -1009;
                        }
                        sessionState.secret = new byte[tlvLen];
                        System.arraycopy(payload, offset3, sessionState.secret, 0, tlvLen);
                        offset3 += tlvLen;
                    }
                }
            }
            // Both the error branch and the success branch reach this line, so the returned status
            // is the one stored in sessionState.
            status = sessionState.result;
        }
        return status;
    }
}
