// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): byte helpers of the request builder.
package oicq.wlogin_sdk.request;

public class oicq_request {

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] first = a == null ? new byte[0] : a;
        byte[] second = b == null ? new byte[0] : b;
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
