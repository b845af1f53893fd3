/*
 * Single lazily created holder of WX login fields, adding nothing to the inherited ones.
 */
package com.tencent.ai.tvs.info;

//managing wx login info
public class WxInfoManager extends LoginInfoManager {
    private static WxInfoManager mInstance;

    public static WxInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new WxInfoManager();
        }
        return mInstance;
    }
}
