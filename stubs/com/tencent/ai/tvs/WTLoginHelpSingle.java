// Stand-in for the Tencent TVS login SDK (not served): the shared QQ login helper.
package com.tencent.ai.tvs;

import android.content.Context;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;

public final class WTLoginHelpSingle {
    /** The signature types a quick sign-in asks for. */
    static final long QUICK_LOGIN_SIG_MAP = 64 | 32768;

    private static WtloginHelper sHelper;

    private WTLoginHelpSingle() {
    }

    public static synchronized WtloginHelper getHelpInstance(Context context) {
        if (sHelper == null) {
            sHelper = new WtloginHelper(context);
        }
        return sHelper;
    }

    public static WtloginHelper.QuickLoginParam getQuickLoginParam(long appId) {
        return new WtloginHelper.QuickLoginParam(QUICK_LOGIN_SIG_MAP);
    }

    /** The user's signature of the quick-login type, or an empty array when it has none. */
    public static byte[] getTicketSig(WUserSigInfo sigInfo, String userId) {
        return WtloginHelper.c(sigInfo, 32768);
    }
}
