// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): the account that signed in last.
package oicq.wlogin_sdk.request;

public class WloginLastLoginInfo {
    public String mAccount = "";
}
