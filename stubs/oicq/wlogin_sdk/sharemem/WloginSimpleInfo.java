// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): an account's nickname and picture address.
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {
    public byte[] _nick = new byte[0];
    public byte[] _img_url = new byte[0];
}
