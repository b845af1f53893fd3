// Stand-in for the BroadLink device/cloud SDK (not served): FamilyBaseInfo, what the SDK code calls on it.
package cn.com.broadlink.family.params;

public class FamilyBaseInfo {
    private FamilyInfo familyInfo;

    public FamilyInfo getFamilyInfo() {
        return familyInfo;
    }
}
