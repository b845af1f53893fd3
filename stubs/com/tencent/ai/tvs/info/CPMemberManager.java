// Stand-in for the Tencent TVS login SDK (not served): the account's membership state from the last query.
package com.tencent.ai.tvs.info;

public class CPMemberManager {
    private static CPMemberManager mInstance;

    public int vip;
    public String startTime = "";
    public String expireTime = "";

    public static synchronized CPMemberManager getInstance() {
        if (mInstance == null) {
            mInstance = new CPMemberManager();
        }
        return mInstance;
    }
}
