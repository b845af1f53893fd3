/*
 * Parses a QR-login response. After stripHeader it checks and reads a variable-length header with
 * uin, serial number and result code, and when the result is 0 it reads a body with uin, timestamp
 * and a TLV list. TLVs 0x18, 0x19 and 0x1e are required. With them it stores sigToken joined with
 * ticket, the random key and any 0x65 data in class-wide SessionState fields. Short or
 * inconsistent input yields -1009, and a nonzero result code is returned as is.
 */
package oicq.wlogin_sdk.response;

import java.util.ArrayList;

import oicq.wlogin_sdk.request.oicq_request;
import oicq.wlogin_sdk.tools.ByteUtil;

public class QrResponseParser extends BaseResponseParser {

    public QrResponseParser() {
        super();
        this.commandId = 0x12;
    }

    // Header: a length-prefixed block (carrying the uin when its first byte is 2), a serial number and a result code.
    protected ResponseHeader parseHeader(byte[] data, int offset) {
        ResponseHeader header = new ResponseHeader();
        // headerLen counts only the bytes after its own 2-byte prefix, and a zero length skips the
        // version read.
        int headerLen = ByteUtil.readShort(data, offset);
        int pos = offset + 2;
        byte version = headerLen == 0 ? (byte) 0 : ByteUtil.readByte(data, pos);
        if (version == 2) {
            header.uin = ByteUtil.readLong(data, pos + 1);
        }
        pos += headerLen;
        header.serialNumber = ByteUtil.readInt(data, pos);
        pos += 4;
        header.resultCode = ByteUtil.readByte(data, pos);
        // Adds 2 prefix bytes, 4 serial bytes and 1 result byte: with headerLen 9 the serial sits
        // at 11, the result at 15 and the body starts at 16.
        header.bodyOffset = headerLen + 3 + 4;
        return header;
    }

    public int parseQrResponse(byte[] data) {
        int result;
        int pos = 0;
        int statusCode;
        byte[] qrData = null;

        byte[] payload = stripHeader(data, 0);
        if (payload == null || payload.length < 8) {
            result = -1009;
        } else if (!headerFits(payload, 0)) {
            result = -1009;
        } else {
            ResponseHeader header = parseHeader(payload, 0);
            // These fields are stored before the body is checked, so a -1009 result still leaves
            // them set.
            sessionState.uin = header.uin;
            sessionState.serialNumber = header.serialNumber;
            sessionState.result = header.resultCode;
            pos += header.bodyOffset;
            statusCode = sessionState.result;
            if (statusCode != 0) {
                result = statusCode;
            } else if (payload.length - pos < 14) {
                result = -1009;
            } else {
                sessionState.uin = ByteUtil.readLong(payload, pos);
                pos += 8;
                sessionState.timestamp = ByteUtil.readInt(payload, pos);
                pos += 4;
                sessionState.tlvList = new ArrayList<>();
                int tlvCount = ByteUtil.readShort(payload, pos);
                pos += 2;
                byte[] sigToken = null;
                byte[] randKey = null;
                byte[] ticket = null;
                boolean truncated = false;
                // A count larger than the data is caught by the checks on each entry, which stop
                // the loop instead of returning at once.
                for (int i = 0; i < tlvCount; i++) {
                    if (payload.length - pos < 4) {
                        truncated = true;
                        break;
                    }
                    int tlvType = ByteUtil.readShort(payload, pos);
                    pos += 2;
                    int tlvLen = ByteUtil.readShort(payload, pos);
                    pos += 2;
                    if (tlvLen < 0 || tlvLen > payload.length - pos) {
                        truncated = true;
                        break;
                    }
                    switch (tlvType) {
                        case 0x18: {
                            sigToken = new byte[tlvLen];
                            System.arraycopy(payload, pos, sigToken, 0, tlvLen);
                            pos += tlvLen;
                            break;
                        }
                        case 0x19: {
                            randKey = new byte[tlvLen];
                            System.arraycopy(payload, pos, randKey, 0, tlvLen);
                            pos += tlvLen;
                            break;
                        }
                        case 0x1e: {
                            ticket = new byte[tlvLen];
                            System.arraycopy(payload, pos, ticket, 0, tlvLen);
                            pos += tlvLen;
                            break;
                        }
                        case 0x65: {
                            qrData = new byte[tlvLen];
                            System.arraycopy(payload, pos, qrData, 0, tlvLen);
                            pos += tlvLen;
                            ByteUtil.log("get tgtQR len " + qrData.length, "" + sessionState.uin);
                            break;
                        }
                        default: {
                            // Keep other TLVs whole, including their type and length fields.
                            byte[] unknownTlv = new byte[tlvLen + 4];
                            System.arraycopy(payload, pos - 4, unknownTlv, 0, unknownTlv.length);
                            sessionState.tlvList.add(unknownTlv);
                            pos += tlvLen;
                            break;
                        }
                    }
                }
                // If any of the three required TLVs is missing, the whole response fails even when
                // the result code was 0. 0x65 is optional, so tgtQrData may become null.
                if (truncated || sigToken == null || ticket == null || randKey == null) {
                    result = -1009;
                } else {
                    // These are static fields, so they are shared across the process and replaced
                    // by the next successful parse.
                    SessionState.tgtKeyCipher = oicq_request.concat(sigToken, ticket);
                    SessionState.d2 = randKey;
                    SessionState.tgtQrData = qrData;
                    result = sessionState.result;
                }
            }
        }
        return result;
    }

    private static boolean headerFits(byte[] data, int offset) {
        int headerLen = ByteUtil.readShort(data, offset);
        // 7 covers the 2-byte length prefix, 4 serial bytes and 1 result byte, so the whole header
        // must fit in the payload.
        return headerLen >= 0 && headerLen <= data.length - offset - 7;
    }

    /**
     * Holds the output of parseHeader. bodyOffset is measured from the start of the header.
     */
    class ResponseHeader {
        int bodyOffset;
        long uin;
        long serialNumber;
        int resultCode;
        ResponseHeader() {
        }
    }
}
