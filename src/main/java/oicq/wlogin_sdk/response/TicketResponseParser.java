/*
 * Parses a ticket response. The uin, status and timestamp layout matches KeyResponseParser, and it
 * is followed by an optional encrypted block and a plain TLV list. The block is decrypted with the
 * class-wide decryptKey and yields three signature parts. The plain TLVs go into the caller's
 * parsedTlvs map via TlvParser. When SessionState.serverFlag is set, the parts are written into
 * the stored signature info for the uin and saved back under "tk_file". It returns the status
 * code, -1009 for a bad layout, -1014 when decryption yields nothing, and -1004 when no stored
 * entry exists.
 */
package oicq.wlogin_sdk.response;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import oicq.wlogin_sdk.request.WloginAllSigInfo;
import oicq.wlogin_sdk.request.GlobalConfig;
import oicq.wlogin_sdk.request.SharedPrefsStore;
import oicq.wlogin_sdk.request.oicq_request;
import oicq.wlogin_sdk.tlv_type.tlv_t;
import oicq.wlogin_sdk.tools.TeaUtil;
import oicq.wlogin_sdk.tools.ByteUtil;
import oicq.wlogin_sdk.tools.TlvParser;

public class TicketResponseParser extends BaseResponseParser {
    /**
     * Static, so one key serves every parser instance.
     */
    protected static byte[] decryptKey = null;

    public TicketResponseParser() {
        super();
        this.commandId = 0x14;
    }

    public int parseTicketResponse(byte[] data, long currentTime, Context context, Map<Integer, tlv_t> parsedTlvs) {
        int result;

        byte[] payload = stripHeader(data, 0);
        if (payload == null || payload.length < 11) {
            return -1009;
        }

        long uin = ByteUtil.readLong(payload, 2);
        int statusCode = ByteUtil.readByte(payload, 10) & 0xFF;
        sessionState.uin = uin;
        sessionState.result = statusCode;

        if (statusCode != 0) {
            if (payload.length < 13) {
                return -1009;
            }
            int errorMsgLen = ByteUtil.readShort(payload, 0xb);
            if (errorMsgLen < 0 || errorMsgLen > payload.length - 13) {
                return -1009;
            }
            sessionState.errorMessage = new byte[errorMsgLen];
            System.arraycopy(payload, 13, sessionState.errorMessage, 0, errorMsgLen);
            int nextIndex = errorMsgLen + 13;
            result = sessionState.result;
            return result;
        }

        if (payload.length < 17) {
            return -1009;
        }
        sessionState.timestamp = ByteUtil.readInt(payload, 0xb) & 0xFFFFFFFFL;
        int tlvBodyLen = ByteUtil.readShort(payload, 0xf);
        if (tlvBodyLen < 0 || tlvBodyLen > payload.length - 17) {
            return -1009;
        }
        sessionState.tlvBody = new byte[tlvBodyLen];
        System.arraycopy(payload, 17, sessionState.tlvBody, 0, tlvBodyLen);
        int currentPos = tlvBodyLen + 17;

        // When five bytes or fewer follow the body, parsing ends with the status. For example, a
        // body length of 5 puts currentPos at 22, so any payload of 27 bytes or less stops here.
        if (currentPos + 2 + 2 + 1 >= payload.length) {
            result = sessionState.result;
            return result;
        }

        int encryptedLen = ByteUtil.readShort(payload, currentPos);
        currentPos += 2;

        // A zero-length block returns at once, so neither the encrypted part nor the plain TLV
        // list is read.
        if (encryptedLen == 0) {
            result = sessionState.result;
            return result;
        }
        if (encryptedLen < 0 || encryptedLen > payload.length - currentPos) {
            return -1009;
        }

        // The encrypted block holds its own TLV list with the signature parts.
        byte[] decrypted = TeaUtil.decrypt(payload, currentPos, encryptedLen, decryptKey);
        if (decrypted == null || decrypted.length == 0) {
            return -1014;
        }

        int nextTlvIndex = currentPos + encryptedLen;
        // The decrypted data is a list of its own: a 2-byte count, then entries of type, length
        // and value.
        if (decrypted.length < 2) {
            return -1009;
        }
        int tlvCount = ByteUtil.readShort(decrypted, 0);
        int pos = 2;
        byte[] sigToken = null;
        byte[] randKey = null;
        byte[] ticket = null;

        for (int i = 0; i < tlvCount; i++) {
            if (decrypted.length - pos < 4) {
                return -1009;
            }
            int tlvType = ByteUtil.readShort(decrypted, pos);
            int tlvLen = ByteUtil.readShort(decrypted, pos + 2);
            pos += 4;
            if (tlvLen < 0 || tlvLen > decrypted.length - pos) {
                return -1009;
            }
            // In this block 0x18 holds randKey and 0x19 holds sigToken. Other types are skipped by
            // their length.
            switch (tlvType) {
                case 0x18: {
                    randKey = new byte[tlvLen];
                    System.arraycopy(decrypted, pos, randKey, 0, tlvLen);
                    break;
                }
                case 0x19: {
                    sigToken = new byte[tlvLen];
                    System.arraycopy(decrypted, pos, sigToken, 0, tlvLen);
                    break;
                }
                case 0x1e: {
                    ticket = new byte[tlvLen];
                    System.arraycopy(decrypted, pos, ticket, 0, tlvLen);
                    break;
                }
            }
            pos += tlvLen;
        }

        // The plain TLV list starts right after the encrypted block and has its own 2-byte count.
        if (nextTlvIndex > payload.length - 2) {
            return -1009;
        }
        int payloadTlvCount = ByteUtil.readShort(payload, nextTlvIndex);
        pos = nextTlvIndex + 2;
        // Entries are decoded into the caller's map, and any nonzero result fails the whole
        // response.
        int parseResult = TlvParser.parseTlvs(payloadTlvCount, payload, pos, payload.length - pos, parsedTlvs);
        if (parseResult != 0) {
            ByteUtil.log("parseTLV failed " + parseResult, "");
            return -1009;
        }

        // serverFlag is the class-wide value set from type 26 by KeyResponseParser, so that
        // earlier parse decides whether tickets are stored.
        if (SessionState.serverFlag) {
            if (sigToken == null || randKey == null || ticket == null) {
                return -1009;
            }
            TreeMap sigInfoMap = SharedPrefsStore.load(context, "tk_file", 0L);
            if (sigInfoMap == null) {
                return -1004;
            }
            WloginAllSigInfo sigInfo = (WloginAllSigInfo) sigInfoMap.get(sessionState.uin);
            if (sigInfo == null) {
                return -1004;
            }
            // All five slots start empty. Slot 0 gets randKey combined with ticket, slot 1 gets
            // sigToken, and the rest stay empty for put_siginfo.
            byte[][] sigData = new byte[5][0];
            sigData[0] = oicq_request.concat(randKey, ticket);
            sigData[1] = sigToken;
            sigInfo.put_siginfo(currentTime, sigData, GlobalConfig.getCreateTime());
            // A clone of the updated entry replaces the old one before the whole map is saved
            // under the same name.
            sigInfoMap.put(sessionState.uin, sigInfo.get_clone());
            GlobalConfig.ticketStore.save(sigInfoMap, "tk_file");
        }

        result = sessionState.result;
        return result;
    }
}
