// Stand-in for the Tencent wlogin (QQ sign-in) SDK (not served): state shared by the whole SDK; set up by the
// login helper.
package oicq.wlogin_sdk.request;

import android.content.Context;

public final class GlobalConfig {
    /** Where tickets are kept; null until the login helper is set up. */
    public static SharedPrefsStore ticketStore;
    private static long sCreateTime;

    private GlobalConfig() {
    }

    static synchronized void init(Context context) {
        if (ticketStore == null) {
            ticketStore = new SharedPrefsStore(context);
            sCreateTime = System.currentTimeMillis() / 1000L;
        }
    }

    /** When the SDK was set up, in seconds, or 0 before. */
    public static synchronized long getCreateTime() {
        return sCreateTime;
    }
}
