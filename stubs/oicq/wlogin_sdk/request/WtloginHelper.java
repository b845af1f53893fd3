// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): the login helper. A QQ sign-in needs the QQ
// app or the login server, neither of which is reachable here, so every sign-in step ends with
// E_NOT_AVAILABLE, told to the listener; no account has a stored ticket until one is signed in.
package oicq.wlogin_sdk.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginHelper {
    /** The result of a sign-in step that cannot be made here. */
    public static final int E_NOT_AVAILABLE = -1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile WtloginListener listener;
    private volatile Intent lastResult;

    public WtloginHelper(Context context) {
        GlobalConfig.init(context);
    }

    /** The parameters of a quick sign-in through the QQ app. */
    public static class QuickLoginParam {
        /** The signature types asked for. */
        public long sigMap;
        /** The signatures received. */
        public WUserSigInfo userSigInfo = new WUserSigInfo();

        public QuickLoginParam(long sigMap) {
            this.sigMap = sigMap;
        }
    }

    public void SetListener(WtloginListener listener) {
        this.listener = listener;
    }

    private void tell(final String userId, final QuickLoginParam params) {
        final WtloginListener l = listener;
        if (l != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onQuickLogin(userId, params, E_NOT_AVAILABLE, new ErrMsg("QQ sign-in is not available"));
                }
            });
        }
    }

    /** Starts a quick sign-in through the QQ app. */
    public int quickLogin(Activity activity, long appId, long subAppId, String version, Bundle extras) {
        tell("", new QuickLoginParam(0));
        return E_NOT_AVAILABLE;
    }

    /** Takes the QQ app's result intent. */
    public void b(Intent data) {
        lastResult = data;
    }

    /** Finishes a quick sign-in with the QQ app's result. */
    public int onQuickLoginActivityResultData(QuickLoginParam params, Intent data) {
        tell("", params);
        return E_NOT_AVAILABLE;
    }

    /** Signs in again with the stored ticket. */
    public int GetStWithoutPasswd(String userId, long appId, long subAppId, long loginType, long sigMap, WUserSigInfo sigInfo) {
        final WtloginListener l = listener;
        if (l != null) {
            final String account = userId;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.OnGetStWithoutPasswd(account, appId, subAppId, 0, sigMap, sigInfo, E_NOT_AVAILABLE, new ErrMsg("QQ sign-in is not available"));
                }
            });
        }
        return E_NOT_AVAILABLE;
    }

    /** The stored ticket of this type for the account, or null when it has none. */
    public Ticket a(String userId, long appId, int sigType) {
        return null;
    }

    /** Fills info with the account's nickname and picture; false when the account is unknown. */
    public boolean GetBasicUserInfo(String userId, WloginSimpleInfo info) {
        return false;
    }

    /** The account that signed in last, or null when none has. */
    public WloginLastLoginInfo GetLastLoginInfo() {
        return null;
    }

    /** Forgets the account's stored sign-in. */
    public void ClearUserLoginData(String userId, long appId) {
    }

    /** The signature of this type in sigInfo, or an empty array. */
    public static byte[] b(WUserSigInfo sigInfo, int sigType) {
        byte[] sig = sigInfo == null ? null : sigInfo.sigs.get(sigType);
        return sig == null ? new byte[0] : sig.clone();
    }

    /** The signature of this type in sigInfo, or an empty array. */
    public static byte[] c(WUserSigInfo sigInfo, int sigType) {
        return b(sigInfo, sigType);
    }
}
