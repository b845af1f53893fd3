// Stand-in for the Tencent TVS login SDK (not served): the push channel id of this device.
package com.tencent.ai.tvs.info;

public class PushInfoManager {
    private static PushInfoManager mInstance;

    public int idType;
    public String id = "";
    public String idExtra = "";

    public static synchronized PushInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new PushInfoManager();
        }
        return mInstance;
    }
}
