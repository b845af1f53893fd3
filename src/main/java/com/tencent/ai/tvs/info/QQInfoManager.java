/*
 * Single lazily created holder of QQ login fields, adding an account string to the inherited ones.
 */
package com.tencent.ai.tvs.info;

//managing qq login info
public class QQInfoManager extends LoginInfoManager {
    private static QQInfoManager mInstance;
    public String account;
    
    public static QQInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new QQInfoManager();
        }
        return mInstance;
    }
}
