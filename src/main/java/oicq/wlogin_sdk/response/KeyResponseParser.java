/*
 * Parses a key response payload. After stripHeader it reads an 8-byte uin at offset 2 and a status
 * byte at 10, then either an error message or a timestamp, a length-prefixed body and a TLV list,
 * and stores each value in the shared sessionState. Short or inconsistent input returns -1009, and
 * fields written before that point stay set; otherwise the status code is returned.
 */
package oicq.wlogin_sdk.response;

import java.util.ArrayList;

import oicq.wlogin_sdk.tools.ByteUtil;

public class KeyResponseParser extends BaseResponseParser {
    public KeyResponseParser() {
        super();
        this.commandId = 0x13;
    }

    public int parseKeyResponse(byte[] data) {
        int status;
        byte[] payload = stripHeader(data, 0);
        if (payload == null || payload.length < 11) {
            status = -1009;
        } else {
            long uin = ByteUtil.readLong(payload, 2);
            // Masking with 0xFF keeps the status in 0..255.
            int statusCode = ByteUtil.readByte(payload, 10) & 0xFF;
            sessionState.uin = uin;
            sessionState.result = statusCode;
            if (statusCode != 0) {
                if (payload.length < 13) {
                    return -1009;
                }
                // Error layout is a 2-byte length at 11 and the message from 13, so a length of 5
                // needs at least 18 payload bytes.
                int errorMsgLen = ByteUtil.readShort(payload, 0xb);
                if (errorMsgLen < 0 || errorMsgLen > payload.length - 13) {
                    return -1009;
                }
                sessionState.errorMessage = new byte[errorMsgLen];
                System.arraycopy(payload, 13, sessionState.errorMessage, 0, errorMsgLen);
                int offset = errorMsgLen + 13;
                status = sessionState.result;
            } else {
                if (payload.length < 17) {
                    return -1009;
                }
                // Masked so the 4-byte value at 11 is read as unsigned.
                sessionState.timestamp = ByteUtil.readInt(payload, 0xb) & 0xFFFFFFFFL;
                int tlvBodyLen = ByteUtil.readShort(payload, 0xf);
                // Subtracting 19 rather than 17 keeps room for the 2-byte TLV count after the
                // body: a body length of 5 needs 24 bytes, with the count at 22.
                if (tlvBodyLen < 0 || tlvBodyLen > payload.length - 19) {
                    return -1009;
                }
                sessionState.tlvBody = new byte[tlvBodyLen];
                System.arraycopy(payload, 17, sessionState.tlvBody, 0, tlvBodyLen);
                int offset = tlvBodyLen + 17;
                int tlvCount = ByteUtil.readShort(payload, offset);
                if (tlvCount < 0) {
                    return -1009;
                }
                sessionState.extraBytes = new byte[0];
                sessionState.tlvList = new ArrayList<>(tlvCount);
                int pos = offset + 2;
                for (int i = 0; i < tlvCount; i++) {
                    if (payload.length - pos < 4) {
                        return -1009;
                    }
                    // Each TLV is a 2-byte type, a 2-byte length and the value, and pos moves to
                    // the next type field after each one.
                    int tlvType = ByteUtil.readShort(payload, pos);
                    int tlvLen = ByteUtil.readShort(payload, pos + 2);
                    if (tlvLen < 0 || tlvLen > payload.length - pos - 4) {
                        return -1009;
                    }
                    if (tlvType == 13) {
                        sessionState.extraBytes = new byte[tlvLen];
                        System.arraycopy(payload, pos + 4, sessionState.extraBytes, 0, tlvLen);
                    } else if (tlvType == 26) {
                        byte flag = ByteUtil.readByte(payload, pos + 4);
                        // Type 26 sets the class-wide serverFlag from its first value byte, and
                        // TicketResponseParser later reads that flag.
                        SessionState.serverFlag = flag == 1 ? true : false;
                    } else {
                        // Other TLVs are kept whole, with their 4-byte header, so later code can
                        // read their type and length again.
                        byte[] tlvData = new byte[tlvLen + 4];
                        System.arraycopy(payload, pos, tlvData, 0, tlvData.length);
                        sessionState.tlvList.add(tlvData);
                    }
                    pos += 4 + tlvLen;
                }
                status = sessionState.result;
            }
        }
        return status;
    }
}
