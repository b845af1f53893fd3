// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): hears the outcome of the helper's sign-in steps.
package oicq.wlogin_sdk.request;

import oicq.wlogin_sdk.tools.ErrMsg;

public abstract class WtloginListener {

    /** A step without an account finished. */
    public void OnException(ErrMsg errMsg, int ret, WUserSigInfo sigInfo) {
    }

    /** A quick sign-in through the QQ app finished. */
    public void onQuickLogin(String userId, WtloginHelper.QuickLoginParam sigInfo, int ret, ErrMsg errMsg) {
    }

    /** A sign-in with a stored ticket finished. */
    public void OnGetStWithoutPasswd(String userId, long appId, long subAppId, int loginType, long loginParam, WUserSigInfo sigInfo, int ret,
            ErrMsg errMsg) {
    }
}
