// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): reads a list of type-length-value items.
package oicq.wlogin_sdk.tools;

import java.util.Map;

import oicq.wlogin_sdk.tlv_type.tlv_t;

public final class TlvParser {
    /** The result of a list that ends before its items do. */
    public static final int ERROR_TRUNCATED = -1;

    private TlvParser() {
    }

    /**
     * Reads count items (2-byte type, 2-byte length, value) from data[offset, offset + len) into
     * out by type; 0 on success, ERROR_TRUNCATED if the data ends too soon.
     */
    public static int parseTlvs(int count, byte[] data, int offset, int len, Map<Integer, tlv_t> out) {
        int pos = offset;
        int end = offset + len;
        for (int i = 0; i < count; i++) {
            if (end - pos < 4) {
                return ERROR_TRUNCATED;
            }
            int type = ByteUtil.readShort(data, pos);
            int length = ByteUtil.readShort(data, pos + 2);
            pos += 4;
            if (length > end - pos) {
                return ERROR_TRUNCATED;
            }
            byte[] value = new byte[length];
            System.arraycopy(data, pos, value, 0, length);
            pos += length;
            if (out != null) {
                out.put(type, new tlv_t(type, value));
            }
        }
        return 0;
    }
}
