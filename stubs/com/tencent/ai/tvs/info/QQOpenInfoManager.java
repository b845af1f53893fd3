// Stand-in for the Tencent TVS login SDK (not served): the QQ Connect sign-in info.
package com.tencent.ai.tvs.info;

public class QQOpenInfoManager extends LoginInfoManager {
    private static QQOpenInfoManager mInstance;

    public static synchronized QQOpenInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new QQOpenInfoManager();
        }
        return mInstance;
    }
}
