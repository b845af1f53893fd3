// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): one type-length-value item of a reply.
package oicq.wlogin_sdk.tlv_type;

public class tlv_t {
    public final int type;
    public final byte[] value;

    public tlv_t(int type, byte[] value) {
        this.type = type;
        this.value = value;
    }
}
