// Stand-in for the BroadLink device/cloud SDK (not served): BLFamilyBaseInfoListResult, what the SDK code calls on it.
package cn.com.broadlink.family.result;

import cn.com.broadlink.family.params.FamilyBaseInfo;
import java.util.List;

public class BLFamilyBaseInfoListResult extends cn.com.broadlink.base.BLBaseResult {
    private List<FamilyBaseInfo> familyBaseInfoList;

    public List<FamilyBaseInfo> getFamilyBaseInfoList() {
        return familyBaseInfoList;
    }
}
