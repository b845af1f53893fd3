// Stand-in for the BroadLink device/cloud SDK (not served): BLAllFamilyInfoResult, what the SDK code calls on it.
package cn.com.broadlink.family.result;

import cn.com.broadlink.family.params.FamilyAllInfo;
import java.util.List;

public class BLAllFamilyInfoResult extends cn.com.broadlink.base.BLBaseResult {
    private List<FamilyAllInfo> allFamilyInfoList;

    public List<FamilyAllInfo> getAllFamilyInfoList() {
        return allFamilyInfoList;
    }
}
