// Stand-in for the Tencent TVS login SDK (not served): the device's membership state from the last query.
package com.tencent.ai.tvs.info;

public class DeviceCPMemberManager {
    private static DeviceCPMemberManager mInstance;

    public int deviceStatus;
    public int deviceAmt;
    public int deviceAmtUnit;

    public static synchronized DeviceCPMemberManager getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceCPMemberManager();
        }
        return mInstance;
    }
}
