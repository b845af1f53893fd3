// Stand-in for the BroadLink device/cloud SDK (not served): BLGetAPListResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.data.controller;

import java.util.List;

public class BLGetAPListResult extends cn.com.broadlink.base.BLBaseResult {
    private List<ApInfo> list;

    public List<ApInfo> getList() {
        return list;
    }
}
